/*
 * Ties RangeBarSettingsModel to RangeBarSettingsPanel, the panel class that SymbolTunable
 * instantiates by reflection. It adds no behaviour of its own, so its label, icon and show
 * handling all come from SymbolTunable.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.tunable;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RangeBarSettingsModel;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.RangeBarSettingsPanel;

public class RangeBarTunable extends SymbolTunable<RangeBarSettingsModel, RangeBarSettingsPanel> {
    public RangeBarTunable(RangeBarSettingsModel model, TuningControlsFactory controlsFactory,
        ChartConfiguration chartConfiguration, ChartControlsContainer chartControlsContainer,
        ChartData<?> chartData, ShortcutsManager shortcutsManager)
    {
        // RangeBarSettingsPanel needs a public constructor whose parameters are the model's
        // runtime class followed by the five collaborators in this exact order. Otherwise creating
        // the panel throws a RuntimeException.
        super(RangeBarSettingsPanel.class, model, controlsFactory, chartConfiguration, chartControlsContainer, chartData,
            shortcutsManager);
    }
}
