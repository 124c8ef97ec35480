/*
 * Picks the plot panel class from the model's runtime type. VolumeModel is checked first, so a
 * model that is both a VolumeModel and a StudyModel gets the volume panel. Any other type,
 * including null (which fails the instanceof checks and then throws NullPointerException on
 * getClass), does not return a panel.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings;

import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.volume.VolumeModel;

import javax.swing.JPanel;

/**
 * Factory for new plot panel instances
 */
public final class IndicatorPlotPanelFactory {

    private IndicatorPlotPanelFactory() {}

    public static JPanel createIndicatorPlotPanel(TunableIndicatorModel model, String name,
        PlotSettings settings, boolean hasRelatedColors) {
        if (model instanceof VolumeModel) {
            return new IndicatorVolumePlotPanel((VolumeModel) model);
        }

        if (model instanceof StudyModel) {
            return new IndicatorPlotPanel(name, settings, hasRelatedColors);
        }

        throw new IllegalArgumentException("Can't create panel for unknown model " + model.getClass());
    }

}
