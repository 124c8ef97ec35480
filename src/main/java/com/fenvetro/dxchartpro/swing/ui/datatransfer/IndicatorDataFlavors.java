/*
 * Holds the two data flavors that identify dragged indicator data. Each is built from a
 * representation class and a readable name, so flavors with other representation classes do not
 * match them.
 */
package com.fenvetro.dxchartpro.swing.ui.datatransfer;

import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.volume.VolumeModel;

import java.awt.datatransfer.DataFlavor;

/**
 * Indicator-specific data flavors.
 */
public final class IndicatorDataFlavors {

    public static final DataFlavor INDICATORS;
    static {
        INDICATORS = new DataFlavor(IndicatorModel[].class, "dxChartPro indicators");
    }

    public static final DataFlavor VOLUME;
    static {
        VOLUME = new DataFlavor(VolumeModel.class, "dxChartPro volume");
    }

    private IndicatorDataFlavors() {
        /* should not be instantiated */
    }
}
