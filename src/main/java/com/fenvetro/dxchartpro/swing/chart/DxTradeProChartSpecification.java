/*
 * Builds the same Swing chart parts as DxChartSpecification: DxChartPanel panels,
 * DefaultChartControls with a symbol control from a protected factory, DxTuningPopup settings
 * popups, a cached indicator settings factory and a fixed drawings settings factory. Unlike
 * DxChartSpecification, it leaves the theme untouched at construction, has no setters, and always
 * reports the price axis multiplier as off.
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
     * There is no setter here, so only subclasses or code in the same package can swap this
     * factory; the default ignores the model and builds a new SymbolControl for each
     * createControls call.
     */
    protected Function<ChartStateModel, EditableChartControl<String>> symbolControlFactory =
        chartStateModel -> new SymbolControl();

    @Override
    public DetachableChartPanel createChartPanel(DefaultChartControls chartControls,
                                                 SubgraphsPanel subgraphsPanel, boolean insertToolbars) {
        return new DxChartPanel(chartControls, subgraphsPanel, insertToolbars);
    }

    @Override
    public JPanel createChartPanel(DefaultChartControls chartControls, SubgraphsPanel subgraphsPanel) {
        // Always inserts toolbars, the same as the three-argument form called with true.
        return new DxChartPanel(chartControls, subgraphsPanel, true);
    }

    @Override
    public DefaultChartControls createControls(ChartConfiguration chartConfiguration, ChartStateModel stateModel,
                                               ChartData<?> chartData, ShortcutsManager shortcutsManager) {
        return new DefaultChartControls(symbolControlFactory.apply(stateModel), this, stateModel,
            chartConfiguration, chartData, shortcutsManager);
    }

    @Override
    @Deprecated
    public TuningPopup createSettingsPopup(JComponent parent, Object tunedObject,
                                           String title, ActionListener removeListener, Icon icon) {
        // The icon is ignored; the popup gets only the parent, the tuned object, the title and the
        // remove listener.
        return new DxTuningPopup(parent, tunedObject, title, removeListener);
    }

    @Override
    public TuningPopup createSettingsPopup(JComponent parent, Tunable<?, ?> tunable, String title, Icon icon) {
        return new DxTuningPopup(parent, tunable, title);
    }

    @Override
    public IndicatorSettingsUIFactory getIndicatorSettingsUIFactory(ChartConfiguration chartConfiguration) {
        // Cached after the first call, so the factory is built only with the configuration passed
        // first.
        if (indicatorSettingsUIFactory == null) {
            indicatorSettingsUIFactory = new DefaultIndicatorSettingsUIFactory(chartConfiguration);
        }
        return indicatorSettingsUIFactory;
    }

    public boolean isVolumeEnabled() {
        return true;
    }

    public boolean usePriceAxisMultiplier() {
        // Fixed at false; the only way to change it is to override this method.
        return false;
    }

    @Override
    public ChartContextMenuFactory createChartContextMenuFactory() {
        return new DefaultChartContextMenuFactory();
    }

    @Override
    public DrawingsSettingsFactory<JComponent> getDrawingsSettingsFactory() {
        return drawingsSettingsFactory;
    }
}
