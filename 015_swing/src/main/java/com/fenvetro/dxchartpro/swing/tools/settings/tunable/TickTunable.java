/*
 * Connects a tick-chart settings model to TickSettingsPanel. Dependencies enter through the
 * constructor into SymbolTunable's fields, and createComponent reads those fields to build the
 * panel, so the panel and this object work on one shared model.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.tunable;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TickSettingsModel;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.TickSettingsPanel;

public class TickTunable extends SymbolTunable<TickSettingsModel> {

    /**
     * Passes all six arguments straight to the superclass in declared order and adds no state of
     * its own.
     */
    public TickTunable(TickSettingsModel tickModel,
                       TuningControlsFactory controlsFactory,
                       ChartConfiguration chartConfiguration,
                       ChartControlsContainer chartControlsContainer,
                       ChartData<?> chartData,
                       ShortcutsManager shortcutsManager) {

        super(tickModel, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
    }

    /**
     * Narrows the return type to TickSettingsPanel, and every call constructs a new panel from the
     * inherited fields.
     */
    protected TickSettingsPanel createComponent() {
        return new TickSettingsPanel(this.model, this.controlsFactory, this.chartConfiguration, this.chartControlsContainer, this.chartData, this.shortcutsManager);
    }

    /**
     * Reports getText() as the string form, keeping any toString-based display in step with that
     * text.
     */
    public String toString() {
        return this.getText();
    }
}
