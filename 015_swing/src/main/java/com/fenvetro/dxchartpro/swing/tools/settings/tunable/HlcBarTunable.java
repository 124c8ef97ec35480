/*
 * Ties the HLC bar settings model to its settings panel. SymbolTunable holds the shared
 * constructor arguments, and createComponent passes those fields with the inherited model to a
 * freshly built HlcBarSettingsPanel on each call.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.tunable;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HlcBarSettingsModel;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.HlcBarSettingsPanel;

public class HlcBarTunable extends SymbolTunable<HlcBarSettingsModel> {
    public HlcBarTunable(HlcBarSettingsModel model, TuningControlsFactory tuningControlsFactory,
                         ChartConfiguration chartConfiguration,
                         ChartControlsContainer controlsContainer, final ChartData<?> chartData) {
        super(model, tuningControlsFactory, chartConfiguration, controlsContainer, chartData);
    }

    @Override
    protected HlcBarSettingsPanel createComponent() {
        return new HlcBarSettingsPanel(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData);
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
