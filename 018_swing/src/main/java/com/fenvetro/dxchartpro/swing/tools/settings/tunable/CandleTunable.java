/*
 * Supplies the candle settings panel for a symbol tunable. The constructor passes every
 * collaborator up to SymbolTunable. createComponent later builds a CandleSettingsPanel from the
 * fields inherited from that superclass.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.tunable;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.CandleSettingsPanel;

/**
 * Represents tuning controls for {@link CandleSettingsModel}.
 */
public class CandleTunable extends SymbolTunable<CandleSettingsModel> {

    public CandleTunable(CandleSettingsModel model, TuningControlsFactory controlsFactory,
                         ChartConfiguration chartConfiguration, ChartControlsContainer chartControlsContainer,
                         ChartData<?> chartData, ShortcutsManager shortcutsManager) {
        super(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
    }

    @Override
    protected CandleSettingsPanel createComponent() {
        // The diamond lets the panel's type argument be inferred from these arguments, while the
        // method declares the raw CandleSettingsPanel type.
        return new CandleSettingsPanel<>(model, controlsFactory, chartConfiguration, chartControlsContainer,
                chartData, shortcutsManager);

    }

    @Override
    public String toString() {
        // toString returns getText(), so any list or combo box that renders this object through
        // toString shows that text.
        return getText();
    }
}
