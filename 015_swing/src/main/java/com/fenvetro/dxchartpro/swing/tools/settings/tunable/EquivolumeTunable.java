/*
 * Links an equivolume settings model to the Swing panel that edits it. The constructor passes
 * every dependency to SymbolTunable, and createComponent later builds the panel from the fields
 * the superclass stores, so the panel works on the same model and chart objects this object was
 * given.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.tunable;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.EquivolumeSettingsModel;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.EquivolumeSettingsPanel;

public class EquivolumeTunable extends SymbolTunable<EquivolumeSettingsModel> {

    /**
     * Keeps no state of its own. All six arguments go to the superclass in the same order, and
     * that is what fills the fields createComponent reads.
     */
    public EquivolumeTunable(EquivolumeSettingsModel equivolumeSettingsModel, TuningControlsFactory controlsFactory, ChartConfiguration chartConfiguration, ChartControlsContainer chartControlsContainer, ChartData<?> chartData, ShortcutsManager shortcutsManager) {
        super(equivolumeSettingsModel, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
    }

    /**
     * Narrows the inherited return type to EquivolumeSettingsPanel, and each call builds a new
     * panel.
     */
    protected EquivolumeSettingsPanel createComponent() {
        return new EquivolumeSettingsPanel(this.model, this.controlsFactory, this.chartConfiguration, this.chartControlsContainer, this.chartData, this.shortcutsManager);
    }

    /**
     * Delegates to getText(), so converting this object to a string shows the same label, as a
     * default Swing list or combo-box renderer would.
     */
    public String toString() {
        return this.getText();
    }
}
