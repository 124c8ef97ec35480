/*
 * Holds the fallback tick period and the ascending list of choices that chart specifications
 * return by default; 2000 appears in both.
 */
package com.fenvetro.dxchartpro.api.model;

/**
 * Contains default tick periods.
 */
public class DefaultTickPeriods {
    public static final Integer DEFAULT = 2000;
    public static final Integer[] PERIODS = new Integer[] {2, 5, 10, 20, 30, 40, 50, 75, 100, 125, 150, 175, 200, 250, 350, 500, 750, 1000, 1250, 1500, 1750, 2000, 2500, 3000, 5000,
        7500, 10000};

    private DefaultTickPeriods() {
    }
}
