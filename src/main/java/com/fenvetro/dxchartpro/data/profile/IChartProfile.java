/*
 * Read-only view of a chart profile: type, count, intervals in sorted key order, y-axis placement,
 * POC lookup and value-area percent, which profile values read while filling.
 */
package com.fenvetro.dxchartpro.data.profile;

import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileType;

import java.util.TreeMap;

public interface IChartProfile {
    ChartProfileType getProfileType();

    int getNumberOfProfiles();

    boolean isOnExpansion();

    TreeMap<Integer, ? extends IChartProfileInterval> getIntervals();

    double getYMin(int index);

    double getYStep();

    int getPOCIndex(int index);

    boolean isNeedRecalc();

    double getPercentVA();

    IChartProfileInterval getChartProfileInterval(int index);
}
