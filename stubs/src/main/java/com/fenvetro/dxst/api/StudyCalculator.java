/*
 * Stand-in for the study library's study calculator (outside code that can't be had here): on each
 * data change it computes the study's lines from the first changed trade item to the last and writes
 * them into the study data holder, item index shifted by itemShift.
 */
package com.fenvetro.dxst.api;

public final class StudyCalculator implements ChangeListener {
    private final Study study;
    private final int itemShift;
    private final StudyDataHolder studyData;
    private final ChangeListener next;

    /** next, when given, is told of each change after the values are written. */
    public StudyCalculator(Study study, int itemShift, StudyDataHolder studyData, ChangeListener next) {
        this.study = study;
        this.itemShift = itemShift;
        this.studyData = studyData;
        this.next = next;
        study.getTradeData().addChangeListener(this);
    }

    public Study getStudy() {
        return study;
    }

    @Override
    public void dataChanged(Changes changes) {
        int dataLength = study.getTradeData().getDataLength();
        if (dataLength + itemShift > studyData.size()) {
            throw new IllegalArgumentException("Study data holds " + studyData.size() + " items, "
                + (dataLength + itemShift) + " needed");
        }
        // Index by index, so that every line is asked for increasing indexes.
        for (int index = Math.max(changes.getFirstIndex(), 0); index < dataLength; index++) {
            for (int line = 0; line < study.getLinesNumber(); line++) {
                double value = study.getLine(line).getValue(index);
                if (!Double.isNaN(value)) {
                    studyData.getStudyItem(index + itemShift).setStudyValue(line, value);
                }
            }
        }
        if (next != null) {
            next.dataChanged(changes);
        }
    }
}
