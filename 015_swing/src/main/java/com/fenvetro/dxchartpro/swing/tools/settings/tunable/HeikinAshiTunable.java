/*
 * Ties the Heikin-Ashi settings model to its settings panel. SymbolTunable holds the shared
 * constructor arguments, and createComponent passes those fields with the inherited model to a
 * freshly built HeikinAshiSettingsPanel on each call.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.tunable;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.HeikinAshiSettingsPanel;

public class HeikinAshiTunable extends SymbolTunable<HeikinAshiSettingsModel> {
    public HeikinAshiTunable(HeikinAshiSettingsModel model, TuningControlsFactory controlsFactory,
                             ChartConfiguration chartConfiguration,
                             ChartControlsContainer controlsContainer, final ChartData<?> chartData) {
        super(model, controlsFactory, chartConfiguration, controlsContainer, chartData);
    }

    @Override
    protected HeikinAshiSettingsPanel createComponent() {
        return new HeikinAshiSettingsPanel(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData);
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
