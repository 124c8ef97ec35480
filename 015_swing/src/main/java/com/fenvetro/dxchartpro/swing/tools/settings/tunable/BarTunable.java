/*
 * Ties the bar settings model to its settings panel. The shared constructor arguments are stored
 * by SymbolTunable, and createComponent passes them with the inherited model to a new
 * BarSettingsPanel each time it runs.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.tunable;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BarSettingsModel;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.BarSettingsPanel;

public class BarTunable extends SymbolTunable<BarSettingsModel> {
    public BarTunable(BarSettingsModel model, TuningControlsFactory tuningControlsFactory,
                      ChartConfiguration chartConfiguration,
                      ChartControlsContainer chartControlsContainer, final ChartData<?> chartData) {
        super(model, tuningControlsFactory, chartConfiguration, chartControlsContainer, chartData);
    }

    @Override
    protected BarSettingsPanel createComponent() {
        return new BarSettingsPanel(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData);
    }

    /**
     * String conversion returns getText, the representation's name from OhlcRepresentationInfo,
     * which is also the tooltip and description text.
     */
    @Override
    public String toString() {
        return getText();
    }
}
