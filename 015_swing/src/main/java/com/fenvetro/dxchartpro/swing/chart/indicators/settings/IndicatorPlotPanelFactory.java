/*
 * Chooses the settings panel for a plot by the model's runtime type: volume models get a volume
 * panel built from the model alone, and study models get the generic IndicatorPlotPanel built from
 * the name and settings.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.settings;

import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.volume.VolumeModel;

import javax.swing.JPanel;

public final class IndicatorPlotPanelFactory {

    private IndicatorPlotPanelFactory() {}

    public static JPanel createIndicatorPlotPanel(TunableIndicatorModel model, String name, PlotSettings settings) {
        // VolumeModel is tested first, so a model that is also a StudyModel gets the volume panel.
        if (model instanceof VolumeModel) {
            return new IndicatorVolumePlotPanel((VolumeModel) model);
        } else if (model instanceof StudyModel) {
            return new IndicatorPlotPanel(name, settings);
        } else {
            // Any other model type is rejected here; a null model instead throws
            // NullPointerException from getClass.
            throw new IllegalArgumentException("Can't create panel for unknown model " + model.getClass());
        }

    }
}
