/*
 * Controls the main chart subgraph and adds trading drawings to it: it builds a SwingTradings for
 * the chart's trading data and hands it to the trading painter. It registers the labels pane and
 * the trading drawings for mouse handling next to the base drawings. Hover detection limits hits
 * to the labels pane's x range, and activation gives priority to the hovered trading drawing. When
 * the fit-orders setting is on, recalculation also feeds trading drawing bounds into the price
 * converters. The drawings menu lists external trading drawing types first. swingTradings stays
 * null until the constructor body runs, so overrides reached before that check for it.
 */
package com.fenvetro.dxchartpro.trading.swing.subgraph;

import com.fenvetro.dxchartpro.api.trading.integration.WaterMarkPaintStrategy;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.core.indicators.Indicator;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.drawing.register.DrawingCreator;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.subgraph.DrawingPriceBounds;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.chart.GuiChartSpecification;
import com.fenvetro.dxchartpro.swing.chart.mouse.IndicatorsComponentInputListener;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;
import com.fenvetro.dxchartpro.swing.indicator.SwingIndicator;
import com.fenvetro.dxchartpro.swing.subgraph.IndicatorsComponent;
import com.fenvetro.dxchartpro.swing.subgraph.MainSubgraphController;
import com.fenvetro.dxchartpro.swing.subgraph.SwingMainIndicatorsComponentPainter;
import com.fenvetro.dxchartpro.swing.subgraph.SwingPaintersFactory;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;
import com.fenvetro.dxchartpro.swing.subgraph.SwingTimeAxis;
import com.fenvetro.dxchartpro.swing.ui.drawing.DrawingsMenu;
import com.fenvetro.dxchartpro.trading.drawing.ExternalTradingDrawingType;
import com.fenvetro.dxchartpro.trading.drawing.TradingLabelsPanModel;
import com.fenvetro.dxchartpro.trading.model.TradingChartData;
import com.fenvetro.dxchartpro.trading.swing.chart.TradingChartController;
import com.fenvetro.dxchartpro.trading.swing.drawing.SwingTradings;
import com.fenvetro.dxchartpro.trading.swing.drawing.TradingSwingDrawing;
import com.fenvetro.dxchartpro.trading.swing.drawing.TradingSwingLabelsPan;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import kotlin.Pair;

public class TradingSwingSubgraphController<I extends Indicator<?, ActivatableDrawing<?>, SwingDrawings> & SwingIndicator>
        extends MainSubgraphController<I> {

    /**
     * Owned by this controller, created in the constructor, and shared with the painter through
     * setTradings.
     */
    private final SwingTradings swingTradings;
    /**
     * Assigned only in createMainIndicatorPainter. The constructor uses it after super returns, so
     * that factory method must have run by then.
     */
    private TradingSwingIndicatorsComponentPainter tradingPainter;

    @SuppressWarnings("unchecked")
    public TradingSwingSubgraphController(TradingChartController chartController,
                                          SubgraphModel model,
                                          SwingTimeAxis timeAxis,
                                          SwingPaintersFactory<I> painters,
                                          GuiChartSpecification<?> chartSpecification,
                                          ChartConfiguration chartConfiguration,
                                          DrawingCreator<ActivatableDrawing<?>> drawingCreator,
                                          WaterMarkPaintStrategy waterMarkPaintStrategy) {
        super(chartController,
                model,
                timeAxis,
                painters,
                (GuiChartSpecification) chartSpecification,
                chartConfiguration,
                drawingCreator,
                waterMarkPaintStrategy
        );

        // The chart model's data must be a TradingChartData, or this cast fails.
        TradingChartData<?> data = (TradingChartData<?>) chartController.getModel().getData();
        swingTradings = new SwingTradings(
                drawingCreator,
                data,
                chartController,
                chartController.getModel().getConfiguration().getChartSettings()
        );
        // Binds the trading drawings to the main indicator's swing data and listener;
        // resetMainIndicator repeats this whenever the main indicator changes.
        swingTradings.setOwnerAndListener(mainIndicator.getSwingData(), mainIndicator);
        tradingPainter.setTradings(swingTradings);
        recreateTradingDrawings();  // Initialize picture
    }

    /**
     * Creates the trading painter and keeps a typed reference to it, so getPainter can return it
     * without casting; chartData must be a TradingChartData.
     */
    protected SwingMainIndicatorsComponentPainter<? extends ChartData<?>> createMainIndicatorPainter(
            List<? extends Indicator<?, ?, ?>> indicators,
            ChartData<?> chartData,
            AxisConvertersAndModels convertersAndModels,
            InternalDrawings<?, ?> globalDrawings,
            StringDimensions stringDimensions,
            ChartSettings chartSettings,
            ChartConfiguration chartConfiguration,
            WaterMarkPaintStrategy waterMarkPaintStrategy
    ) {
        this.tradingPainter = new TradingSwingIndicatorsComponentPainter(indicators,
                (TradingChartData<?>) chartData,
                convertersAndModels,
                globalDrawings,
                stringDimensions,
                chartSettings,
                chartConfiguration,
                waterMarkPaintStrategy);
        return tradingPainter;
    }

    @Override
    public void recreateDrawings() {
        // The base drawings are rebuilt first and the trading drawings after them.
        super.recreateDrawings();
        recreateTradingDrawings();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void fillDrawingControllers(int x,
                                          int y,
                                          List<I> indicatorList,
                                          Map<ActivatableDrawing<?>, SwingDrawingsController> drawingControllers,
                                          Indicator<? extends IndicatorModel, ActivatableDrawing<?>, SwingDrawings> subgraphOwner,
                                          TimeAxisConverter timeAxisConverter) {

        // After the base controllers are filled, the labels pane and then every trading drawing
        // are registered under the main indicator's swing data. The price converter used is the
        // one derived for subgraphOwner relative to the main indicator.
        super.fillDrawingControllers(
                x,
                y,
                indicatorList,
                drawingControllers,
                subgraphOwner,
                timeAxisConverter
        );
        final PriceAxisConverter priceConverter = subgraphOwner.getIndicatorPriceAxisConverter(mainIndicator, getPriceAxisConverter());

        fillDrawing(
                x,
                y,
                Collections.<ActivatableDrawing<?>>singletonList((ActivatableDrawing<?>) swingTradings.getTradingLabelPane()),
                drawingControllers,
                mainIndicator.getSwingData(),
                timeAxisConverter,
                priceConverter,
                mainIndicator
        );

        fillDrawing(
                x,
                y,
                swingTradings.getDrawingsList(),
                drawingControllers,
                mainIndicator.getSwingData(),
                timeAxisConverter,
                priceConverter,
                mainIndicator
        );
    }

    public void recreateTradingDrawings() {
        swingTradings.recreateDrawings();
    }

    @Override
    public TradingSwingIndicatorsComponentPainter getPainter() {
        return tradingPainter;
    }

    public void hoverDrawingBy(MouseEvent e, IndicatorsComponentInputListener inputListener) {
        // Events from any other component are ignored and leave the current hover unchanged.
        if (!(e.getSource() instanceof IndicatorsComponent)) return;

        SwingSubgraphController<?> subgraphController = inputListener.findSubgraphControllerBy((IndicatorsComponent) e.getSource());
        // A null or non-main subgraph controller makes this false, which clears the hover.
        boolean isMainGraph = subgraphController instanceof MainSubgraphController<?>;

        ChartConfiguration chartConfiguration = chartController.getModel().getConfiguration();

        // Hovering a trading drawing needs all of these: the main graph, no clicks, drawing mode
        // NO, no active TradingSwingDrawing and no additional drawable. Otherwise the hover is
        // cleared.
        if (isMainGraph
                && e.getClickCount() == 0
                && chartConfiguration.getDrawingMode() == DrawingMode.NO
                && !(tradingPainter.getActiveDrawing() instanceof TradingSwingDrawing)
                && tradingPainter.getAdditionalDrawable() == null) {

            List<ActivatableDrawing<?>> drawings = getTradingDrawingsAt(e.getPoint());
            // Among overlapping hits the last in list order wins. The passive painter also
            // iterates in that order, so the winner is the one painted last.
            inputListener.hoverDrawing(drawings.isEmpty() ? null : drawings.get(drawings.size() - 1));

        } else {

            inputListener.hoverDrawing(null);
        }
    }

    /**
     * Activates the hovered trading drawing before the other drawings of the group are checked,
     * unless the event is a single right click. An already active drawing other than the labels pan
     * blocks activation.
     */
    @Override
    protected int tryActivateDrawingFromGroup(MouseEvent e,
                                              IndicatorsComponentInputListener inputListener,
                                              Map<ActivatableDrawing<?>, SwingDrawingsController> drawingsControllers,
                                              boolean doubleClick) {

        // Both the blocking path and the activation path return 1; any other result comes only
        // from the base method.
        ActivatableDrawing<?> activeDrawing = tradingPainter.getActiveDrawing();

        if (drawingsControllers.containsKey(activeDrawing) &&
            !(activeDrawing instanceof TradingSwingLabelsPan)) { // if LabelsPan is currently active, we need to check ownership
            return 1;
        }

        ActivatableDrawing<?> hoveredDrawing = inputListener.getHoveredDrawing();
        // The controller is null when the hovered drawing is not registered in this map, which
        // sends the event to the base method.
        SwingDrawingsController drawingsController = (hoveredDrawing == null)
                ? null
                : drawingsControllers.get(hoveredDrawing);

        // A double click activates the hovered drawing even with the right button, while a single
        // right click always falls through to the base method.
        if ((doubleClick || !SwingUtilities.isRightMouseButton(e)) && drawingsController != null) {
            inputListener.activateDrawing(
                    hoveredDrawing,
                    drawingsController,
                    this,
                    doubleClick
            );
        } else {
            return super.tryActivateDrawingFromGroup(e, inputListener, drawingsControllers, doubleClick);
        }
        return 1;
    }

    @Override
    protected void resetMainIndicator(I indicator) {
        super.resetMainIndicator(indicator);
        // Guarded because the base reset can run while swingTradings or mainIndicator is still
        // null.
        if (mainIndicator != null && swingTradings != null) {
            swingTradings.setOwnerAndListener(mainIndicator.getSwingData(), mainIndicator);
        }
    }

    @Override
    protected void doRecalculateFrom(int barIndex,
                                     Collection<PriceAxisConverter> converters,
                                     List<I> indicatorList,
                                     I subgraphOwner,
                                     boolean updateGlobalExtremes) {

        super.doRecalculateFrom(barIndex, converters, indicatorList, subgraphOwner, updateGlobalExtremes);

        // With fit-orders enabled, every trading drawing's price bounds are passed to every
        // converter's extremum recalculation after the base pass. The axes therefore take the
        // drawings into account, not only the bars.
        if (swingTradings != null && getChartSettings().isFitOrdersPositions()) {

            swingTradings.getDrawingsList().forEach(drawing -> {

                for (PriceAxisConverter converter : converters) {
                    converter.recalculateExtremums(new DrawingPriceBounds(
                            drawing,
                            getTimeAxisConverter(),
                            converter,
                            subgraphOwner
                    ));
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private List<ActivatableDrawing<?>> getTradingDrawingsAt(Point point) {
        // Returns no hits when there are no indicator controllers.
        List<I> indicatorList = indicators.getControllers();

        if (indicatorList.isEmpty()) {
            return Collections.emptyList();
        }

        int x = point.x;
        TradingLabelsPanModel panModel = (TradingLabelsPanModel) ((ActivatableDrawing<?>) swingTradings.getTradingLabelPane()).getModel();
        int startX = panModel.getPosition();
        // The x range is inclusive at both ends. For example, position 600 and width 130 accept x
        // values from 600 to 730 and reject 731.
        int endX = startX + panModel.getWidth();

        if (x < startX || x > endX) {
            return Collections.emptyList();
        }

        PriceAxisConverter priceConverter = getPriceAxisConverter();
        int y = point.y;

        // Only TradingSwingDrawing entries are tested, by y alone through isPointOver with the
        // fixed argument 9. The raw List cast converts the result back to the declared element
        // type.
        return (List) swingTradings.getDrawingsList().stream()
                .filter(drawing -> drawing instanceof TradingSwingDrawing)
                .map(drawing -> (TradingSwingDrawing)drawing)
                .filter(drawing -> drawing.isPointOver(y, priceConverter, 9))
                .collect(Collectors.toList());
    }

    @Override
    protected void fillDrawingsMenu(Map<DrawingType, List<Pair<ActivatableDrawing<?>, SwingDrawingsController>>> drawingsMap,
                                    DrawingsMenu drawingsMenu,
                                    ActionListener menuActionListener) {

        // The map is split by whether the drawing type is an ExternalTradingDrawingType. Orders
        // get their own menu items with the price formatter, and the base method gets only the
        // remaining drawings.
        Map<DrawingType, List<Pair<ActivatableDrawing<?>, SwingDrawingsController>>> orders =
                filterDrawingsMap(drawingsMap, true);

        Map<DrawingType, List<Pair<ActivatableDrawing<?>, SwingDrawingsController>>> otherDrawings =
                filterDrawingsMap(drawingsMap, false);

        if (!orders.isEmpty()) {
            PriceFormatter priceFormatter = getConvertersAndModels().getPriceFormatter();

            drawingsMenu.addItems(orders, menuActionListener, priceFormatter, true);
            // A separator is added only when both groups are non-empty; with no orders, no
            // separator appears.
            if (!otherDrawings.isEmpty()) {
                drawingsMenu.addSeparator();
            }
        }

        super.fillDrawingsMenu(otherDrawings, drawingsMenu, menuActionListener);


    }

    private static Map<DrawingType, List<Pair<ActivatableDrawing<?>, SwingDrawingsController>>> filterDrawingsMap(
            Map<DrawingType, List<Pair<ActivatableDrawing<?>, SwingDrawingsController>>> drawingsMap,
            boolean isExternalTradingDrawing
    ) {
        // Collectors.toMap builds a new map whose iteration order is not guaranteed to match the
        // input, so the menu order of types may differ from drawingsMap.
        return drawingsMap.entrySet()
                .stream()
                .filter(e -> isExternalTradingDrawing == (e.getKey() instanceof ExternalTradingDrawingType))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }
}
