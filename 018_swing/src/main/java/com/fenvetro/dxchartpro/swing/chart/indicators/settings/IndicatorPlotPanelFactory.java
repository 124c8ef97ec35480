/*
 * Chooses the settings panel for one indicator by the runtime type of its model. A volume model
 * gets a volume plot panel built from the model alone. A study model gets a plot panel built from
 * the name, plot settings and related-colors flag. Any other model is rejected.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings;

import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.volume.VolumeModel;

import javax.swing.JPanel;

public final class IndicatorPlotPanelFactory {

    private IndicatorPlotPanelFactory() {

    }

    public static JPanel createIndicatorPlotPanel(final TunableIndicatorModel model, final String name,
            final PlotSettings settings, final boolean hasRelatedColors) {
        if (model instanceof VolumeModel) {
            return new IndicatorVolumePlotPanel((VolumeModel) model);
        }
        if (model instanceof StudyModel) {
            return new IndicatorPlotPanel(name, settings, hasRelatedColors);
        }
        // A null model fails both instanceof tests and reaches this line, where model.getClass()
        // throws NullPointerException rather than the intended IllegalArgumentException.
        throw new IllegalArgumentException("Can't create panel for unknown model " + model.getClass());
    }
}
