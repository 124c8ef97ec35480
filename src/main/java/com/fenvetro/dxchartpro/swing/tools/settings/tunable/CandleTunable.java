/*
 * Ties CandleSettingsModel to CandleSettingsPanel, the panel class that SymbolTunable instantiates
 * by reflection. It adds no behaviour of its own, so its label, icon and show handling all come
 * from SymbolTunable.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.tunable;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.CandleSettingsPanel;

public class CandleTunable extends SymbolTunable<CandleSettingsModel, CandleSettingsPanel> {
    public CandleTunable(CandleSettingsModel model, TuningControlsFactory controlsFactory,
        ChartConfiguration chartConfiguration, ChartControlsContainer chartControlsContainer,
        ChartData<?> chartData, ShortcutsManager shortcutsManager)
    {
        // CandleSettingsPanel needs a public constructor whose parameters are the model's runtime
        // class followed by the five collaborators in this order. Otherwise creating the panel
        // throws a RuntimeException.
        super(CandleSettingsPanel.class, model, controlsFactory, chartConfiguration, chartControlsContainer, chartData,
            shortcutsManager);
    }
}
