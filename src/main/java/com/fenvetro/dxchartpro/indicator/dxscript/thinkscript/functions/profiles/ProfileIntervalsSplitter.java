/*
 * Finds profile interval bounds from a series in which exactly 1.0 at an index marks the start of
 * a new interval, considering only indexes 0 through lastChartIndex.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles;

import com.fenvetro.dxchartpro.data.profile.ISimpleSeries;

/**
 * Utilities for finding new profile interval
 */
public class ProfileIntervalsSplitter {

    private final ISimpleSeries<Double> startNewProfile;
    private final int lastChartIndex;

    public ProfileIntervalsSplitter(ISimpleSeries<Double> startNewProfile, int lastChartIndex) {
        this.lastChartIndex = lastChartIndex;
        this.startNewProfile = startNewProfile;
    }


    /**
     * Scans backward to the nearest start at or before end and falls back to 0; with starts at 0,
     * 5 and 9, an end of 7 gives 5.
     */
    public int findFirstIntervalIndex(int end) {
        for (int i = end; i >= 0; i--) {
            if (isFirstIntervalIndex(i)) {
                return i;
            }
        }
        return 0;
    }

    public boolean isFirstIntervalIndex(int index) {
        return index >= 0 && index <= lastChartIndex && startNewProfile.get(index) == 1.0;
    }

    /**
     * Out-of-range input is clamped; otherwise it walks forward until the next index starts an
     * interval or lastChartIndex is reached, so with starts at 5 and 9, index 6 gives 8.
     */
    public int findLastIntervalIndex(int index) {
        if (index < 0) {
            return 0;
        } else if (index >= lastChartIndex) {
            return lastChartIndex;
        }
        while (!isLastIntervalIndex(index)) {
            index++;
        }
        return index;
    }

    public boolean isLastIntervalIndex(int index) {
        return index == lastChartIndex || isFirstIntervalIndex(index + 1);
    }

    public int getLastChartIndex() {
        return lastChartIndex;
    }
}
