/*
 * Ties a range-bar settings model to RangeBarSettingsPanel. The superclass constructor stores the
 * model and chart dependencies, and createComponent reads them back to build the editing panel, so
 * that panel shares the exact objects passed in here.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.tunable;

import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RangeBarSettingsModel;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.chart.TuningControlsFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.RangeBarSettingsPanel;

public class RangeBarTunable extends SymbolTunable<RangeBarSettingsModel> {

    /**
     * Only forwards its arguments. The superclass keeps them as the model, controlsFactory,
     * chartConfiguration, chartControlsContainer, chartData and shortcutsManager fields.
     */
    public RangeBarTunable(RangeBarSettingsModel rangeBarModel,
                           TuningControlsFactory controlsFactory,
                           ChartConfiguration chartConfiguration,
                           ChartControlsContainer chartControlsContainer,
                           ChartData<?> chartData,
                           ShortcutsManager shortcutsManager) {

        super(rangeBarModel, controlsFactory, chartConfiguration, chartControlsContainer, chartData, shortcutsManager);
    }

    /**
     * Covariant override that returns the concrete range-bar panel, built fresh on every call from
     * the fields stored at construction.
     */
    protected RangeBarSettingsPanel createComponent() {
        return new RangeBarSettingsPanel(this.model, this.controlsFactory, this.chartConfiguration, this.chartControlsContainer, this.chartData, this.shortcutsManager);
    }

    /**
     * Uses the tunable's own text as its string form, so any code that renders it through toString
     * shows that label.
     */
    public String toString() {
        return this.getText();
    }
}
