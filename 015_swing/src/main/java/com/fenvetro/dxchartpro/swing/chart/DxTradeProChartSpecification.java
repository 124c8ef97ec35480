/*
 * Supplies the Swing parts a chart is built from: the chart panel, the control set, the tuning
 * popups, the context menu factory and the indicator and drawing settings factories.
 * createControls builds the symbol control through symbolControlFactory from the state model, then
 * passes it and this specification into DefaultChartControls. Subclasses can change the result by
 * replacing that factory or overriding the flag methods. The drawings settings factory is created
 * with the instance, while the indicator settings factory is created on first request and reused
 * afterwards.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.statemodel.ChartStateModel;
import com.fenvetro.dxchartpro.swing.chart.context.ChartContextMenuFactory;
import com.fenvetro.dxchartpro.swing.chart.context.DefaultChartContextMenuFactory;
import com.fenvetro.dxchartpro.swing.chart.indicators.dialog.IndicatorSettingsUIFactory;
import com.fenvetro.dxchartpro.swing.chart.indicators.dialog.impl.DefaultIndicatorSettingsUIFactory;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.ui.EditableChartControl;
import com.fenvetro.dxchartpro.swing.ui.Tunable;

import java.awt.event.ActionListener;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class DxTradeProChartSpecification implements GuiChartSpecification<DefaultChartControls> {
    private IndicatorSettingsUIFactory indicatorSettingsUIFactory;
    private final DrawingsSettingsFactory<JComponent> drawingsSettingsFactory = new ChartDrawingsSettingsFactory();
    /**
     * Subclasses may replace this function to supply another symbol control; the default ignores
     * the state model and returns a new SymbolControl on each call.
     */
    protected Function<ChartStateModel, EditableChartControl<String>> symbolControlFactory = chartStateModel -> new SymbolControl();

    @Override
    public JPanel createChartPanel(DefaultChartControls chartControls, SubgraphsPanel subgraphsPanel) {
        return new DxChartPanel(chartControls, subgraphsPanel);
    }

    @Override
    public DefaultChartControls createControls(ChartConfiguration chartConfiguration,
                                               ChartStateModel stateModel,
                                               ChartData<?> chartData,
                                               ShortcutsManager shortcutsManager)
    {
        // A new symbol control is built on every call, and this specification is passed along with
        // it into the control set.
        return new DefaultChartControls(symbolControlFactory.apply(stateModel), this, stateModel, chartConfiguration, chartData, shortcutsManager);
    }

    @Override
    @Deprecated
    public TuningPopup createSettingsPopup(JComponent parent, Object tunedObject, String title, ActionListener removeListener, Icon icon) {
        // The remove listener is forwarded, but the icon argument is not used.
        return new DxTuningPopup(parent, tunedObject, title, removeListener);
    }

    @Override
    public TuningPopup createSettingsPopup(JComponent parent, Tunable<?, ?> tunable, String title, Icon icon) {
        // As in the deprecated overload, the icon argument is not passed to the popup.
        return new DxTuningPopup(parent, tunable, title);
    }

    @Override
    public IndicatorSettingsUIFactory getIndicatorSettingsUIFactory(ChartConfiguration chartConfiguration) {
        // Only the configuration from the first call is used; later calls return the same factory
        // even when they pass a different configuration.
        if (indicatorSettingsUIFactory == null) {
            indicatorSettingsUIFactory = new DefaultIndicatorSettingsUIFactory(chartConfiguration);
        }
        return indicatorSettingsUIFactory;
    }

    /**
     * Returns a fixed answer that subclasses can override.
     */
    public boolean isVolumeEnabled() {
        return true;
    }

    public boolean usePriceAxisMultiplier() {
        return false;
    }

    @Override
    public ChartContextMenuFactory createChartContextMenuFactory() {
        return new DefaultChartContextMenuFactory();
    }

    @Override
    public DrawingsSettingsFactory<JComponent> getDrawingsSettingsFactory() {
        // Returns the same instance on every call.
        return drawingsSettingsFactory;
    }
}
