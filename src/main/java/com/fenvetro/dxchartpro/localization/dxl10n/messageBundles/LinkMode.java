package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;

/**
 * Symbol link groups of a chart; UNLINKED keeps the chart out of every group.
 */
public enum LinkMode {
    /**
     * ChartConfiguration starts in UNLINKED, and its setter ignores null.
     */
    UNLINKED,
    GROUP1,
    GROUP2,
    GROUP3,
    GROUP4
}
