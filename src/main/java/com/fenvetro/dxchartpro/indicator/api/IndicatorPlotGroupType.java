/*
 * Each constant fixes how many plots a group of that type must contain when its description is
 * built.
 */
package com.fenvetro.dxchartpro.indicator.api;

public enum IndicatorPlotGroupType {
    STUDY_CLOUD(2),
    SCRIPT_CLOUD(0),
    OHLC(4);

    private final int plotCount;

    IndicatorPlotGroupType(int plotCount) {
        this.plotCount = plotCount;
    }

    public int getPlotCount() {
        return plotCount;
    }
}
