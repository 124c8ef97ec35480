/*
 * Stand-in for the study library's study data item (outside code that can't be had here).
 */
package com.fenvetro.dxst.api;

public interface StudyDataItem {
    void setStudyValue(int lineIndex, double value);
}
