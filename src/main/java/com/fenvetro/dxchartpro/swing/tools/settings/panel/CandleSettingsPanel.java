/*
 * Concrete settings panel for the plain candle chart style. It binds BaseCandleSettingsPanel to
 * CandleSettingsModel and adds nothing, so the fill pickers, the wick checkbox and all color
 * handling come from that base class.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;

public class CandleSettingsPanel extends BaseCandleSettingsPanel<CandleSettingsModel> {
    
    public CandleSettingsPanel(CandleSettingsModel model, TuningControlsFactory controlsFactory, ChartConfiguration chartConfiguration, ChartControlsContainer chartControlsContainer,
                               ChartData<?> chartData, ShortcutsManager shortcutsManager) {
        super(model, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
    }
    
}
