/*
 * Supplies the trading versions of chart parts for a Swing chart: a trading chart panel, trading
 * controls built around the symbol control, a default cursor label and a default trading paint
 * strategy. It also highlights an active chart by swapping its border. The previous border is
 * saved in a map keyed by visual group index and shared by all instances, and it is restored on
 * deactivation.
 */
package com.fenvetro.dxchartpro.trading.swing.chart.demo;

import com.fenvetro.dxchartpro.api.trading.integration.ChartTradingPaintStrategy;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.statemodel.ChartStateModel;
import com.fenvetro.dxchartpro.swing.chart.ChartDrawingsSettingsFactory;
import com.fenvetro.dxchartpro.swing.chart.ChartPanel;
import com.fenvetro.dxchartpro.swing.chart.DefaultChartControls;
import com.fenvetro.dxchartpro.swing.chart.DetachableChartPanel;
import com.fenvetro.dxchartpro.swing.chart.DxTradeProChartSpecification;
import com.fenvetro.dxchartpro.swing.chart.SubgraphsPanel;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.ui.EditableChartControl;
import com.fenvetro.dxchartpro.trading.drawing.impl.DefaultChartTradingPaintStrategy;
import com.fenvetro.dxchartpro.trading.swing.chart.TradingChartSpecification;
import com.fenvetro.dxchartpro.trading.swing.chart.mouse.CursorDrawingLabel;
import com.fenvetro.dxchartpro.trading.swing.chart.mouse.DefaultCursorDrawingLabel;
import com.fenvetro.dxchartpro.util.ComponentUtils;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.border.Border;

@Deprecated
public class DefaultTradingChartSpecification extends DxTradeProChartSpecification implements TradingChartSpecification<DefaultChartControls> {
    /**
     * Static, so every specification instance reads and writes the same saved border for a given
     * visual group index.
     */
    protected static final Map<Integer, Border> STORED_BORDERS = new HashMap<>();

    @Override
    public DetachableChartPanel createChartPanel(DefaultChartControls chartControls, SubgraphsPanel subgraphsPanel,
        boolean insertToolbars)
    {
        return new TradingChartPanel(chartControls, subgraphsPanel, insertToolbars);
    }

    @Override
    public DefaultChartControls createControls(ChartConfiguration chartConfiguration, ChartStateModel model,
        ChartData<?> chartData, ShortcutsManager shortcutsManager)
    {
        // The symbol control made for the state model is cast to EditableChartControl, the type
        // TradingDefaultChartControls takes.
        return new TradingDefaultChartControls((EditableChartControl) symbolControlFactory.apply(model), this, model,
            chartConfiguration, chartData, shortcutsManager);
    }

    @Override
    public CursorDrawingLabel createTradingCursorLabel() {
        return new DefaultCursorDrawingLabel();
    }

    @Override
    public ChartTradingPaintStrategy createChartTradingPainter() {
        return new DefaultChartTradingPaintStrategy();
    }

    /**
     * Created once per specification and returned by getDrawingsSettingsFactory; the raw cast
     * adapts ChartDrawingsSettingsFactory to the JComponent type parameter.
     */
    private final DrawingsSettingsFactory<JComponent> drawingsSettingsFactory =
        (DrawingsSettingsFactory) new ChartDrawingsSettingsFactory();

    public DrawingsSettingsFactory<JComponent> getDrawingsSettingsFactory() {
        return drawingsSettingsFactory;
    }

    /**
     * Saves the panel's current border for its group before applying the highlighter; a second
     * activate without a deactivate in between would save the highlighter border itself.
     */
    public void activateChart(ChartPanel<?> chartPanel, int visualGroupIndex) {
        STORED_BORDERS.put(visualGroupIndex, chartPanel.getBorder());
        chartPanel.setBorder(ComponentUtils.getChartHighlighter());
    }

    /**
     * Restores the border saved for the group; if nothing was saved, the map returns null and the
     * panel's border is set to null.
     */
    public void deactivateChart(ChartPanel<?> chartPanel, int visualGroupIndex) {
        Border storedBorder = STORED_BORDERS.get(visualGroupIndex);
        chartPanel.setBorder(storedBorder);
    }
}
