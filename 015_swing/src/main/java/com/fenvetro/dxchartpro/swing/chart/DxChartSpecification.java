package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.statemodel.ChartStateModel;
import com.fenvetro.dxchartpro.swing.chart.context.ChartContextMenuFactory;
import com.fenvetro.dxchartpro.swing.chart.context.DefaultChartContextMenuFactory;
import com.fenvetro.dxchartpro.swing.chart.indicators.dialog.IndicatorSettingsUIFactory;
import com.fenvetro.dxchartpro.swing.chart.indicators.dialog.impl.DefaultIndicatorSettingsUIFactory;
import com.fenvetro.dxchartpro.swing.ui.EditableChartControl;
import com.fenvetro.dxchartpro.swing.ui.Tunable;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;

import java.awt.event.ActionListener;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Default {@link GuiChartSpecification} which builds initial GUI of chart with default controls. Basic implementation
 * returns:
 * <ul>
 *     <li>{@link DxChartPanel} for chart panel</li>
 *     <li>{@link DefaultChartControls} for chart controls</li>
 *     <li>{@link DxTuningPopup} for tuning popups</li>
 *     <li>{@link DefaultIndicatorSettingsUIFactory} for indicator settings UI </li>
 * </ul>
 * <p>
 * Additionally has a setting to select usage of price axis multiplier.
 */
public class DxChartSpecification implements GuiChartSpecification<DefaultChartControls> {
    /**
     * Defaults to true until changed with the setter.
     */
    private boolean usePriceAxisMultiplier = true;

    private IndicatorSettingsUIFactory indicatorSettingsUIFactory;
    private DrawingsSettingsFactory<JComponent> drawingsSettingsFactory = new ChartDrawingsSettingsFactory();
    /**
     * By default every chart gets a new SymbolControl and the state model is ignored; a
     * replacement factory may use it.
     */
    protected Function<ChartStateModel, EditableChartControl<String>> symbolControlFactory = (chartStateModel) ->
            new SymbolControl();

    public DxChartSpecification() {
        // The theme look and feel is updated before any control is built through this
        // specification.
        ThemeLookAndFeel.update();
    }

    @Override
    public JPanel createChartPanel(DefaultChartControls chartControls, SubgraphsPanel subgraphsPanel) {
        return new DxChartPanel(chartControls, subgraphsPanel);
    }

    @Override
    public DefaultChartControls createControls(ChartConfiguration chartConfiguration, ChartStateModel stateModel, ChartData<?> chartData) {
        // The symbol control factory is applied once per call, so each set of controls gets its
        // own symbol control.
        return new DefaultChartControls(symbolControlFactory.apply(stateModel), this, stateModel, chartConfiguration, chartData);
    }

    @Override
    @Deprecated
    public TuningPopup createSettingsPopup(JComponent parent, Object tunedObject, String title, ActionListener removeListener, Icon removeButtonIcon) {
        // The remove button icon is ignored here; only the listener is passed on.
        return new DxTuningPopup(parent, tunedObject, title, removeListener);
    }

    @Override
    public TuningPopup createSettingsPopup(JComponent parent, Tunable<?, ?> tunable, String title, Icon removeButtonIcon) {
        // The remove button icon is ignored here as well.
        return new DxTuningPopup(parent, tunable, title);
    }

    @Override
    public IndicatorSettingsUIFactory getIndicatorSettingsUIFactory(ChartConfiguration chartConfiguration) {
        // Created lazily on the first call and then kept, so configurations passed on later calls
        // have no effect.
        if (indicatorSettingsUIFactory == null)
            indicatorSettingsUIFactory = new DefaultIndicatorSettingsUIFactory(chartConfiguration);
        return indicatorSettingsUIFactory;
    }

    /**
     * Get display volume on a chart.
     *
     * @return true if must display volume on a chart, false - otherwise.
     */
    public boolean isVolumeEnabled() {
        // Always true here; a subclass overrides this to hide volume.
        return true;
    }

    /**
     * Get use price axis multiplier on a chart.
     *
     * @return true if price axis have multiplier bounds, false - otherwise.
     */
    public boolean usePriceAxisMultiplier() {
        return usePriceAxisMultiplier;
    }

    @Override
    public ChartContextMenuFactory createChartContextMenuFactory() {
        return new DefaultChartContextMenuFactory();
    }

    @Override
    public DrawingsSettingsFactory<JComponent> getDrawingsSettingsFactory() {
        return drawingsSettingsFactory;
    }

    /**
     * Set use price multiplier on a chart {@link #usePriceAxisMultiplier()}.
     *
     * @param usePriceAxisMultiplier Use price axis multiplier on a chart.
     */
    public void setUsePriceAxisMultiplier(boolean usePriceAxisMultiplier) {
        this.usePriceAxisMultiplier = usePriceAxisMultiplier;
    }

    /**
     * Set symbol control factory, that will be used for creating symbol control
     *
     * @param symbolControlFactory function that accept ChartStateModel and returns instance of EditableChartControl<String>
     */
    public void setSymbolControlFactory(Function<ChartStateModel, EditableChartControl<String>> symbolControlFactory) {
        this.symbolControlFactory = symbolControlFactory;
    }
}
