/*
 * Stand-in for the study library's data change (outside code that can't be had here): items from
 * firstIndex on were replaced, removedCount of them went and addedCount came.
 */
package com.fenvetro.dxst.api;

public final class Changes {
    private final int firstIndex;
    private final int removedCount;
    private final int addedCount;

    public Changes(int firstIndex, int removedCount, int addedCount) {
        this.firstIndex = firstIndex;
        this.removedCount = removedCount;
        this.addedCount = addedCount;
    }

    int getFirstIndex() {
        return firstIndex;
    }

    @Override
    public String toString() {
        return "Changes{from " + firstIndex + ", -" + removedCount + ", +" + addedCount + "}";
    }
}
