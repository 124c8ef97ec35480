/*
 * Stand-in for the study library's study data holder (outside code that can't be had here): where
 * the host receives the computed values, one item per trade item.
 */
package com.fenvetro.dxst.api;

public interface StudyDataHolder {
    StudyDataItem getStudyItem(int index);

    int size();
}
