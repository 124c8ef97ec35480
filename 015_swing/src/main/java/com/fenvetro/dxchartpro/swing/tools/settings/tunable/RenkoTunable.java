/*
 * Attaches a Renko settings model to RenkoSettingsPanel. The constructor hands all collaborators
 * to SymbolTunable, which holds them, and createComponent builds the panel from those stored
 * references, so model edits in the panel reach the same model instance.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.tunable;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RenkoSettingsModel;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.RenkoSettingsPanel;

public class RenkoTunable extends SymbolTunable<RenkoSettingsModel> {

    /**
     * Declares no fields. Argument order must match the superclass constructor, since each value
     * lands in the inherited field that createComponent later reads.
     */
    public RenkoTunable(RenkoSettingsModel renkoSettingsModel,
                        TuningControlsFactory controlsFactory,
                        ChartConfiguration chartConfiguration,
                        ChartControlsContainer chartControlsContainer,
                        ChartData<?> chartData,
                        ShortcutsManager shortcutsManager) {

        super(renkoSettingsModel, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
    }

    /**
     * Returns RenkoSettingsPanel rather than the inherited type, building a new instance from the
     * stored dependencies each time it runs.
     */
    protected RenkoSettingsPanel createComponent() {
        return new RenkoSettingsPanel(this.model, this.controlsFactory, this.chartConfiguration, this.chartControlsContainer, this.chartData, this.shortcutsManager);
    }

    /**
     * Returns getText(), so string conversion, such as a default Swing renderer performs, shows
     * the same text.
     */
    public String toString() {
        return this.getText();
    }
}
