/*
 * Ties the area settings model to its settings panel. SymbolTunable keeps the shared constructor
 * arguments, and createComponent passes them with the inherited model to a new AreaSettingsPanel,
 * one new panel per call.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.tunable;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.AreaSettingsModel;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.AreaSettingsPanel;

public class AreaTunable extends SymbolTunable<AreaSettingsModel> {
    public AreaTunable(AreaSettingsModel settings, TuningControlsFactory tuningControlsFactory,
                       ChartConfiguration chartConfiguration,
                       ChartControlsContainer controlsContainer, final ChartData<?> chartData) {
        super(settings, tuningControlsFactory, chartConfiguration, controlsContainer, chartData);
    }

    @Override
    protected AreaSettingsPanel createComponent() {
        return new AreaSettingsPanel(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData);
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
