/*
 * Swing-side controller for one subgraph panel. It extends the generic subgraph controller with a
 * Swing view, a data box and a drawings element, and keeps the price-axis converters sized to the
 * indicators component. Construction wires a resize listener that pushes the new pixel width and
 * height into the chart data and subgraph configuration. Recalculation and repaint overrides run
 * the inherited logic first and then repaint the price axis and the buffered indicators component.
 * Mouse hit testing collects drawings from every indicator and then from the chart into one
 * ordered map, and from it activates a single drawing, opens a grouped menu, or opens a historic
 * event icon popup.
 */
package com.fenvetro.dxchartpro.swing.subgraph;

import com.fenvetro.dxchartpro.api.trading.integration.WaterMarkPaintStrategy;
import com.fenvetro.dxchartpro.chart.ViewportController;
import com.fenvetro.dxchartpro.core.indicators.Indicator;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.InternalDrawingModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsRemoveController;
import com.fenvetro.dxchartpro.drawing.register.DrawingCreator;
import com.fenvetro.dxchartpro.event.ChartRuntimeEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventImageIconData;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventModel;
import com.fenvetro.dxchartpro.subgraph.SubgraphController;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisMarksGeneratorLogic;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisOwner;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.GuiChartSpecification;
import com.fenvetro.dxchartpro.swing.chart.mouse.IndicatorsComponentInputListener;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.DrawingModelFactory;
import com.fenvetro.dxchartpro.swing.drawing.DrawingsPointOverUtils;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;
import com.fenvetro.dxchartpro.swing.drawing.TunableDrawing;
import com.fenvetro.dxchartpro.swing.indicator.SwingIndicator;
import com.fenvetro.dxchartpro.swing.indicator.SwingIndicatorData;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxController;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxControllerUtils;
import com.fenvetro.dxchartpro.swing.ui.databox.DrawingsElement;
import com.fenvetro.dxchartpro.swing.ui.drawing.DrawingMenuItem;
import com.fenvetro.dxchartpro.swing.ui.drawing.DrawingsMenu;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.util.CollectionUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import kotlin.Pair;

public class SwingSubgraphController<I extends Indicator<?, ActivatableDrawing<?>, SwingDrawings> & SwingIndicator>
        extends SubgraphController<ActivatableDrawing<?>, SwingDrawings, I> implements DrawingsRemoveController<ActivatableDrawing<?>> {

    /**
     * Source of the chart model, the chart-level drawings, the viewport controller, the copy
     * buffer and the custom reference price provider.
     */
    protected final ChartController chartController;
    /**
     * Built once in the constructor and returned by getView; every repaint and hit-test coordinate
     * refers to its indicators component.
     */
    private final Subgraph view;
    protected final DataBoxController dataBoxController;
    /**
     * Used here only to show the tuning popup for a drawing.
     */
    private final DrawingsElement drawingsElement;
    /**
     * Supplies the full set of drawing types when the price axis has to fit drawings.
     */
    private final DrawingCreator<ActivatableDrawing<?>> drawingFactory;

    /**
     * Order matters here: the view, data box and drawings element must exist before the listeners
     * are added and before recreateIndicators, onCrosshairModeChange and
     * onFixedInfoboxChangeVisible run, because each of those calls into them.
     */
    public SwingSubgraphController(ChartController chartController,
                                   SubgraphModel model,
                                   SwingTimeAxis coordinateAxis,
                                   SwingPaintersFactory<I> mainPainterFactory,
                                   GuiChartSpecification<?> chartSpecification,
                                   DrawingCreator<ActivatableDrawing<?>> drawingFactory,
                                   ChartConfiguration chartConfiguration,
                                   WaterMarkPaintStrategy waterMarkPaintStrategy) {
        super(model, coordinateAxis.getConverter(), coordinateAxis.getModel(), mainPainterFactory,
                chartController.getModel(), chartSpecification);
        this.chartController = chartController;
        this.drawingFactory = drawingFactory;
        ChartModel<ChartData<Component>, Component> chartModel = chartController.getModel();
        // The view, data box and drawings element are all given the same converters-and-models
        // object from the base class, so a converter recalculation here is seen by all of them.
        this.view = new Subgraph(chartModel, indicators.getControllers(), getConvertersAndModels(),
                model, chartConfiguration, chartController.getDrawings(), mainPainterFactory,
                chartSpecification, createIndicatorsComponentPainterFactory(), waterMarkPaintStrategy, chartController
        );
        IndicatorsComponent indicatorsComponent = view.getIndicatorsComponent();
        this.dataBoxController =
                new DataBoxController(chartController, indicators.getControllers(), getConvertersAndModels(), this, chartSpecification);
        this.drawingsElement =
                new DrawingsElement(chartController, this, chartSpecification, getConvertersAndModels());
        indicatorsComponent.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Converters are resized first so that the price axis repaint and the zoom
                // adjustment below already use the new component height.
                recalculateConverters();
                ChartData chartData = chartModel.getData();
                // The old width is compared before it is overwritten, so that an unchanged width
                // does not count as a viewport change.
                boolean isWidthChanged = chartData.getPixelWidth() != indicatorsComponent.getWidth();
                chartData.setPixelWidth(indicatorsComponent.getWidth());
                List<I> controllers = indicators.getControllers();
                // With no indicators the listener stops after storing the width, and no viewport
                // event fires even if the width changed.
                if (controllers.isEmpty()) {
                    return;
                }
                view.getPriceAxis().repaint();
                ViewportController viewportController = chartController.getViewportController();
                viewportController.adjustZoom();
                dataBoxController.notifySubgraphHeigth(indicatorsComponent.getHeight());
                int height = view.getHeight();
                // A missing stored height counts as 0. For example, with null stored and a view
                // height of 300, 0 != 300, so 300 is saved and a change is reported.
                Integer subgraphHeight = model.getSubgraphConfiguration().getSubgraphHeight();
                if (subgraphHeight == null) {
                    subgraphHeight = 0;
                }
                boolean isHeightChanged = subgraphHeight != height;
                if (isHeightChanged) {
                    model.getSubgraphConfiguration().setSubgraphHeight(height);
                }
                // At most one VIEWPORT_CHANGE event fires per resize, whether the width, the
                // height or both changed, and it carries the current start index.
                if (isWidthChanged || isHeightChanged) {
                    chartData.fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.VIEWPORT_CHANGE, chartData.getStartIndex()));
                }
            }
        });
        addListenersToChartData(chartModel.getData());
        recreateIndicators();
        onCrosshairModeChange(chartModel.getConfiguration().getCrosshairMode());
        onFixedInfoboxChangeVisible();
        // Any property change on the view triggers this check, and the buffer is repainted only
        // when the component background differs from the current theme's app background.
        view.addPropertyChangeListener(evt -> {
            Subgraph subgraphSource = (Subgraph) evt.getSource();
            IndicatorsComponent indicatorsComponentSource = subgraphSource.getIndicatorsComponent();
            Color background = indicatorsComponentSource.getBackground();
            Color color = ThemeLoader.getCurrentTheme().getAppBackgroundColor().toColor();
            if (!background.equals(color)) {
                indicatorsComponentSource.repaintIntoBuffer();
            }
        });
    }

    /**
     * Hook that subclasses can override. It is called from the constructor while the view is
     * built, so an override runs before the fields of this class and of any subclass are assigned.
     */
    public SwingIndicatorsComponentPainterFactory createIndicatorsComponentPainterFactory() {
        return new DefaultSwingIndicatorsComponentPainterFactory();
    }

    /**
     * The subgraph owner picks the mark generator logic from all indicators and the current price
     * converter. With no indicators the price axis keeps whatever logic it already had.
     */
    protected void updatePriceAxisConverterLogic() {
        List<I> controllers = indicators.getControllers();
        if (!controllers.isEmpty()) {
            PriceAxisMarksGeneratorLogic logic = getSubgraphOwner()
                    .choosePriceAxisMarkGeneratorLogic(controllers, getPriceAxisConverter());
            getView().getPriceAxis().setLogic(logic);
        }
    }

    /**
     * The converter held in converters-and-models is recalculated after the inherited step and
     * before the repaint, so the repaint draws with the fresh scale.
     */
    @Override
    protected void priceAxisConverterRecalculate() {
        super.priceAxisConverterRecalculate();
        getConvertersAndModels().getPriceAxisConverter().recalculate();
        repaint();
    }

    /**
     * The price axis and the buffered indicators image are refreshed before the whole view is
     * repainted, so the view paints up-to-date content.
     */
    @Override
    protected void repaint() {
        super.repaint();
        view.getPriceAxis().repaint();
        view.getIndicatorsComponent().repaintIntoBuffer();
        view.repaint();
    }

    /**
     * After the base class rebuilds the indicators, the mark logic, the data box contents and the
     * fixed infobox layout are brought in line with the new indicator set.
     */
    @Override
    public void recreateIndicators() {
        super.recreateIndicators();

        updatePriceAxisConverterLogic();
        dataBoxController.onRecreateIndicators();
        view.getIndicatorsComponent().adjustFixedInfobox();
    }

    /**
     * Sets the pixel range of every price converter found for the owner to the indicators
     * component height; for example, a height of 420 makes each converter map prices onto 420
     * pixels. Skipped when there are no indicators.
     */
    protected void recalculateConverters() {
        if (indicators.getControllers().isEmpty()) {
            return;
        }
        I subgraphOwner = getSubgraphOwner();
        int height = getView().getIndicatorsComponent().getHeight();
        for (PriceAxisConverter converter : findAllPriceAxisConverters(subgraphOwner)) {
            converter.getModel().setPixelsAmount(height);
        }
    }

    /**
     * The price axis and buffer are repainted whatever the needRepaint flag is.
     */
    @Override
    protected void recalculateFrom(int fromPosition, boolean needRepaint) {
        super.recalculateFrom(fromPosition, needRepaint);
        view.getPriceAxis().repaint();
        view.getIndicatorsComponent().repaintIntoBuffer();
    }

    /**
     * The data box is updated before the fixed infobox is re-laid out, since the infobox depends
     * on the crosshair mode.
     */
    public void onCrosshairModeChange(CrosshairMode crosshairMode) {
        dataBoxController.onCrosshairModeChange(crosshairMode);
        view.getIndicatorsComponent().adjustFixedInfobox();
    }

    @Override
    protected void onFixedInfoboxChangeVisible() {
        super.onFixedInfoboxChangeVisible();
        // The component's fixed infobox visibility follows the model flag.
        view.getIndicatorsComponent().setFixedInfoboxVisible(model.isShowFixedInfobox());
    }

    @Override
    protected void onActiveDrawingChange() {
        super.onActiveDrawingChange();
        view.repaint();
    }

    /**
     * Also detaches the data box and price axis listeners, which the base class does not know
     * about.
     */
    @Override
    public void removeListenersFromChartData(ChartData<?> chartData) {
        super.removeListenersFromChartData(chartData);
        dataBoxController.removeListeners();
        getView().getPriceAxis().removeListeners();
    }

    /**
     * activate drawing under mouse
     */
    public int tryActivateDrawing(MouseEvent e, IndicatorsComponentInputListener inputListener) {
        ChartConfiguration chartConfiguration = chartController.getModel().getConfiguration();
        if (SwingUtilities.isLeftMouseButton(e) && chartConfiguration.getDrawingMode() != DrawingMode.NO) {
            return 0;
        }
        Map<ActivatableDrawing<?>, SwingDrawingsController> drawingControllers = getDrawingControllersAt(e.getPoint());
        boolean doubleClick = e.getClickCount() >= 2;
        switch (drawingControllers.size()) {
            case 0:
                return 0;
            case 1:
                activateDrawing(inputListener, drawingControllers, doubleClick);
                return 1;
            default:
                return tryActivateDrawingFromGroup(e, inputListener, drawingControllers, doubleClick);
        }
    }

    /**
     * Overridable hook for the case of several drawings under the cursor. The returned value is
     * the number of candidates, for example 3, even when only one is then activated or none is.
     */
    protected int tryActivateDrawingFromGroup(MouseEvent e,
                                              IndicatorsComponentInputListener inputListener,
                                              Map<ActivatableDrawing<?>, SwingDrawingsController> drawingControllers,
                                              boolean doubleClick
    ) {
        activateDrawingsGroup(inputListener, e.getPoint(), drawingControllers, doubleClick);
        return drawingControllers.size();
    }

    /**
     * Only left clicks are handled, and only when exactly one visible event icon is under the
     * point. Two overlapping icons give false and open nothing.
     */
    public boolean activateHistoricEventIconBy(MouseEvent e, IndicatorsComponentInputListener inputListener) {
        if (SwingUtilities.isLeftMouseButton(e)) {
            List<I> indicatorList = indicators.getControllers();
            if (CollectionUtils.notEmpty(indicatorList)) {
                Map<HistoricCorporateEventImageIconData, SwingDrawingsController> eventImageIconControllers
                        = extractHistoricEventsControllers(e.getPoint(), indicatorList);
                if (eventImageIconControllers.size() == 1) {
                    activateEventImagePopup(inputListener, eventImageIconControllers);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Expects a map with at least one entry and uses its first entry. The drawing is activated
     * only if it is non-null and visible under the current chart settings.
     */
    protected void activateDrawing(IndicatorsComponentInputListener inputListener,
                                   Map<ActivatableDrawing<?>, SwingDrawingsController> drawingControllers,
                                   boolean doubleClick) {
        Set<Map.Entry<ActivatableDrawing<?>, SwingDrawingsController>> entries = drawingControllers.entrySet();
        Map.Entry<ActivatableDrawing<?>, SwingDrawingsController> entry = entries.iterator().next();
        SwingDrawingsController drawingsController = entry.getValue();
        ActivatableDrawing<?> key = entry.getKey();
        if (key != null && key.isVisible(getChartSettings())) {
            inputListener.activateDrawing(key, drawingsController, this, doubleClick);
        }
    }

    /**
     * Uses the first and, per the caller, only entry. A null key opens no popup.
     */
    private void activateEventImagePopup(IndicatorsComponentInputListener inputListener,
                                         Map<HistoricCorporateEventImageIconData, SwingDrawingsController> eventImageIconControllers) {
        Set<Map.Entry<HistoricCorporateEventImageIconData, SwingDrawingsController>> entries = eventImageIconControllers.entrySet();
        Map.Entry<HistoricCorporateEventImageIconData, SwingDrawingsController> entry = entries.iterator().next();
        SwingDrawingsController drawingsController = entry.getValue();
        HistoricCorporateEventImageIconData key = entry.getKey();
        if (key != null) {
            inputListener.activateEventIconPopup(key, drawingsController, this);
        }
    }

    /**
     * Only drawings that are group menu members and currently visible are considered. One survivor
     * is activated directly, several are grouped by type into a popup menu, and none does nothing.
     */
    protected void activateDrawingsGroup(IndicatorsComponentInputListener inputListener,
                                         Point point,
                                         Map<ActivatableDrawing<?>, SwingDrawingsController> drawingControllers,
                                         boolean doubleClick) {
        Map<DrawingType, List<Pair<ActivatableDrawing<?>, SwingDrawingsController>>> result = new HashMap<>();
        Set<ActivatableDrawing<?>> drawings = drawingControllers.keySet().stream()
                .filter(ActivatableDrawing::drawingsGroupMenuMember)
                .filter(drawing -> drawing.isVisible(getChartSettings()))
                .collect(Collectors.toSet());
        if (!drawings.isEmpty()) {
            if (drawings.size() == 1) {
                ActivatableDrawing<?> drawing = drawings.iterator().next();
                SwingDrawingsController drawingsController = drawingControllers.get(drawing);
                inputListener.activateDrawing(drawing, drawingsController, this, doubleClick);
            } else {
                // The result map is filled in place by grouping the surviving drawings by their
                // type.
                DataBoxControllerUtils.groupDrawingsByType(result, drawings, null);
                prepareInternalDrawingsGroupMenu(inputListener, point, drawingControllers, doubleClick, result);
            }
        }
    }

    /**
     * The menu's action looks up the controller in the original hit-test map by the chosen
     * drawing. The doubleClick value is the one captured at the chart click, not at the menu
     * click.
     */
    private void prepareInternalDrawingsGroupMenu(IndicatorsComponentInputListener inputListener,
                                                  Point point,
                                                  Map<ActivatableDrawing<?>, SwingDrawingsController> drawingControllers,
                                                  boolean doubleClick,
                                                  Map<DrawingType, List<Pair<ActivatableDrawing<?>, SwingDrawingsController>>>
                                                          drawingsMap) {
        ActionListener menuActionListener = e -> {
            DrawingMenuItem menuItem = (DrawingMenuItem) e.getSource();
            ActivatableDrawing<?> drawing = menuItem.getDrawing();
            SwingDrawingsController drawingsController = drawingControllers.get(drawing);
            inputListener.activateDrawing(drawing, drawingsController,
                    this, doubleClick);
        };
        DrawingsMenu drawingsMenu = new DrawingsMenu();
        fillDrawingsMenu(drawingsMap, drawingsMenu, menuActionListener);
        // The menu opens at the click point in indicators-component coordinates.
        drawingsMenu.show(view.getIndicatorsComponent(), point.x, point.y);
    }

    /**
     * Overridable hook to fill the menu; entries are formatted with the subgraph's price
     * formatter.
     */
    protected void fillDrawingsMenu(
            Map<DrawingType, List<Pair<ActivatableDrawing<?>, SwingDrawingsController>>> drawingsMap,
            DrawingsMenu drawingsMenu,
            ActionListener menuActionListener) {

        drawingsMenu.addItems(
                drawingsMap,
                menuActionListener,
                getConvertersAndModels().getPriceFormatter(),
                false);
    }

    /**
     * collects drawings under the given point with their controllers
     */
    protected Map<ActivatableDrawing<?>, SwingDrawingsController> getDrawingControllersAt(Point point) {
        List<I> indicatorList = indicators.getControllers();
        if (indicatorList.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<ActivatableDrawing<?>, SwingDrawingsController> drawingControllers = new LinkedHashMap<>(5);
        Indicator<? extends IndicatorModel, ActivatableDrawing<?>, SwingDrawings>
                subgraphOwner = getSubgraphOwner();
        TimeAxisConverter timeConverter = getConvertersAndModels().getTimeAxisConverter();
        fillDrawingControllers(point.x, point.y, indicatorList, drawingControllers, subgraphOwner, timeConverter);
        return drawingControllers;
    }

    /**
     * When all drawings are hidden in the chart settings nothing is collected, so no drawing can
     * be activated by a click.
     */
    protected void fillDrawingControllers(
            int x, int y, List<I> indicatorList,
            Map<ActivatableDrawing<?>, SwingDrawingsController> drawingControllers,
            Indicator<? extends IndicatorModel, ActivatableDrawing<?>, SwingDrawings> subgraphOwner,
            TimeAxisConverter timeAxisConverter) {

        if (!getChartSettings().getHideAllDrawings()) {
            fillByIndicators(x, y, indicatorList, drawingControllers, subgraphOwner, timeAxisConverter);

            // Chart-level drawings are tested against this subgraph's own price converter and the
            // chart's custom reference price provider, with the chart controller as their
            // controller.
            fillDrawing(x, y, chartController.getDrawings().getDrawingsList(),
                    drawingControllers,
                    chartController, timeAxisConverter, getPriceAxisConverter(),
                    chartController.getCustomReferencePriceProvider());
        }
    }

    /**
     * Each indicator's drawings are tested with the price converter its owner assigns to it,
     * falling back to the subgraph's converter as the default argument. The indicator's Swing data
     * acts as the controller and the indicator itself as the reference price provider.
     */
    private void fillByIndicators(
            int x,
            int y,
            Iterable<I> indicatorList,
            Map<ActivatableDrawing<?>, SwingDrawingsController> drawingControllers,
            PriceAxisOwner subgraphOwner,
            TimeAxisConverter timeAxisConverter) {

        for (final I indicator : indicatorList) {
            PriceAxisConverter axisConverter =
                    subgraphOwner.getIndicatorPriceAxisConverter(indicator, getPriceAxisConverter());
            fillDrawing(x, y,
                    indicator.getDrawings().getDrawingsList(),
                    drawingControllers,
                    ((SwingIndicator) indicator).getSwingData(),
                    timeAxisConverter,
                    axisConverter,
                    indicator);
        }
    }

    /**
     * put overwrites, so a drawing listed twice keeps the last controller but stays in its first
     * insertion position in a LinkedHashMap.
     */
    protected static void fillDrawing(
            int x, int y,
            Iterable<ActivatableDrawing<?>> drawings,
            Map<ActivatableDrawing<?>, SwingDrawingsController> drawingControllers,
            SwingDrawingsController controller,
            TimeAxisConverter timeAxisConverter,
            PriceAxisConverter priceAxisConverter,
            ReferencePriceProvider referencePriceProvider) {
        for (ActivatableDrawing<?> drawing : drawings) {
            if (drawing.isPointOver(x, y, timeAxisConverter, priceAxisConverter, referencePriceProvider)) {
                drawingControllers.put(drawing, controller);
            }
        }
    }

    /**
     * Invisible drawings are ignored and get no tuning popup.
     */
    public void showTuningForDrawing(TunableDrawing<?> drawing, SwingDrawingsController controller,
                                     boolean isInitPopup) {
        if (drawing.isVisible(getChartSettings())) {
            drawingsElement.showTuningForDrawing(drawing, controller, isInitPopup);
        }
    }

    @Override
    public void removeDrawings(List<ActivatableDrawing<?>> drawingList) {
        chartController.passivateActiveDrawing();
        List<ActivatableDrawing<?>> internalDrawings = drawingList.stream()
                .filter(it -> it.getModel() instanceof InternalDrawingModel).collect(Collectors.toList());
        // indicators
        for (SwingIndicator indicator : indicators.getControllers()) {
            indicator.getSwingData().removeDrawings(internalDrawings);
        }
    }

    /**
     * delete all drawing in subgraph
     */
    public void deleteAllDrawings(DrawingType item) {
        chartController.passivateActiveDrawing();

        for (SwingIndicator indicator : indicators.getControllers()) {
            DataBoxControllerUtils.deleteAllFor(item, indicator.getSwingData());
        }

        DataBoxControllerUtils.deleteAllFor(item, chartController);
        getView().getIndicatorsComponent().repaintIntoBuffer();
    }

    /**
     * collect all drawings grouped by their types in all child indicators and the chart
     */
    public Map<DrawingType, List<Pair<ActivatableDrawing<?>, SwingDrawingsController>>> getDrawingsGroupedByType() {
        Map<DrawingType, List<Pair<ActivatableDrawing<?>, SwingDrawingsController>>> result = new HashMap<>();

        for (SwingIndicator indicator : indicators.getControllers()) {
            DataBoxControllerUtils.collectDrawings(result, indicator.getSwingData());
        }
        DataBoxControllerUtils.collectDrawings(result, chartController);
        return result;
    }

    public void copyDrawing(DrawingModel drawing) {
        // The subgraph is stored with the model in the buffer, so a later paste can know where the
        // copy came from.
        chartController.putToBuffer(this, drawing);
    }

    public DrawingModelFactory getDrawingModelFactory() {
        return chartController.getDrawingModelFactory();
    }

    /**
     * The global recalculation must run before the price converter recalculation, so the rescale
     * uses the updated values.
     */
    public void priceAxisAutoScaleChange() {
        recalculateGlobal();
        priceAxisConverterRecalculate();
    }

    /**
     * Drawing changes only trigger a rescale when the axis is set to fit drawings automatically.
     */
    public void onDrawingsUpdated() {
        if (isFitDrawings()) {
            priceAxisAutoScaleChange();
        }
    }

    /**
     * When fitting drawings, every type the factory knows takes part in the price range
     * adjustment; otherwise the inherited set is used.
     */
    @Override
    protected Collection<DrawingType> getDrawingsToAdjust() {
        return isFitDrawings() ? drawingFactory.getDrawingTypes() : super.getDrawingsToAdjust();
    }

    /**
     * Both conditions must hold: a manual scale returns false even when fit-drawings is on in the
     * configuration.
     */
    protected boolean isFitDrawings() {
        PriceAxisConfiguration priceAxisConfiguration = model.getPriceAxisConfiguration();
        return !getPriceAxisConverter().getModel().isManualScale() && priceAxisConfiguration.isFitDrawings();
    }

    /**
     * Precondition: the list is non-empty, since the first indicator is treated as the main graph
     * whose settings and data hold the event icons. Dividend icons are checked before earnings
     * icons, and each only when its event type is shown.
     */
    private Map<HistoricCorporateEventImageIconData, SwingDrawingsController> extractHistoricEventsControllers(Point mouseClickCoords, List<I> indicatorList) {
        final I mainGraphIndicator = indicatorList.get(0);

        final HistoricCorporateEventModel historicCorporateEventModel = ((SwingIndicator) mainGraphIndicator).getChartSettings().getHistoricCorporateEventModel();
        final SwingIndicatorData<?> swingDataController = ((SwingIndicator) mainGraphIndicator).getSwingData();
        Map<HistoricCorporateEventImageIconData, SwingDrawingsController> historicEventControllers = new HashMap<>(5);

        if (historicCorporateEventModel.getDividendsEvent().isShowEvent()) {
            addAllHistoricEventControllers(mouseClickCoords, historicCorporateEventModel.getDividendsEvent().getHistoricEventImageIconDataMap(), historicEventControllers, swingDataController);
        }
        if (historicCorporateEventModel.getEarningsEvent().isShowEvent()) {
            addAllHistoricEventControllers(mouseClickCoords, historicCorporateEventModel.getEarningsEvent().getHistoricEventImageIconDataMap(), historicEventControllers, swingDataController);
        }
        return historicEventControllers;
    }

    /**
     * Only the map values are hit-tested; the Long keys are not used. Every icon under the point
     * is added with the same controller.
     */
    private static void addAllHistoricEventControllers(Point mouseClickCoords, Map<Long, HistoricCorporateEventImageIconData> historicEventImageIconData, Map<HistoricCorporateEventImageIconData, SwingDrawingsController> historicEventControllers, SwingDrawingsController controller) {
        for (Map.Entry<Long, HistoricCorporateEventImageIconData> eventImageIconDataEntry : historicEventImageIconData.entrySet()) {
            final HistoricCorporateEventImageIconData eventImageIconData = eventImageIconDataEntry.getValue();
            if (isClickOverHistoricEventImageIcon(mouseClickCoords, eventImageIconData)) {
                historicEventControllers.put(eventImageIconData, controller);
            }
        }
    }

    /**
     * A null item never matches. The hit area is the rectangle that starts at the icon's stored x
     * and y and has the icon's own size, for example starting at (100, 50) and spanning 16 by 16
     * pixels for a 16×16 icon at that point.
     */
    private static boolean isClickOverHistoricEventImageIcon(Point clickCoords, HistoricCorporateEventImageIconData item) {
        if (item == null) {
            return false;
        }
        int rectX = item.getImageIconX();
        int rectY = item.getImageIconY();
        ImageIcon imageIcon = item.getIcon();
        int rectWidth = imageIcon.getIconWidth();
        int rectHeight = imageIcon.getIconHeight();

        return DrawingsPointOverUtils.isPointOverRectangle(clickCoords.x, clickCoords.y, rectX, rectY, rectWidth, rectHeight);
    }

    /**
     * Recreated drawings go through the same fit-drawings rescale as updated ones.
     */
    public void onRecreateDrawings() {
        onDrawingsUpdated();
    }

    public Subgraph getView() {
        return view;
    }
}
