/*
 * Keeps the chart's data box views (the floating infobox, the fixed infobox and any other
 * DataBoxMode views) showing values for the candle under the crosshair. Cursor events and chart
 * runtime events come in through listeners and lead to onCrosshairMove. That method turns the
 * pixel X into an absolute candle index, passes the candle list, index and price format to every
 * element controller, and then sets each view's visibility and position. rebuild() throws away all
 * element controllers and asks each visible indicator to create new ones for every view mode. When
 * Heikin-Ashi is enabled, elements read a lazily built list of Heikin-Ashi candles instead of the
 * raw candles.
 */
package com.fenvetro.dxchartpro.swing.ui.databox;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.data.TimeFrame;
import com.fenvetro.dxchartpro.event.ChartRuntimeEvent;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.LabelData;
import com.fenvetro.dxchartpro.indicator.api.PlotPoint;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.model.CursorData;
import com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisMarksGenerator;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.GuiChartSpecification;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.indicator.SwingIndicator;
import com.fenvetro.dxchartpro.swing.subgraph.IndicatorsComponent;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;
import com.fenvetro.dxchartpro.swing.ui.databox.infobox.DateInfoElement;
import com.fenvetro.dxchartpro.swing.ui.databox.infobox.StudyInfoElement;
import com.fenvetro.dxchartpro.swing.ui.databox.infobox.SymbolInfoElement;
import com.fenvetro.dxchartpro.utils.HeikinAshiUtils;
import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataBoxController implements ModelListener<CursorData.CursorEvent> {
    private static final StylesParser styles = StylesParser.instantiate();

    /**
     * Element controllers for each indicator, holding the elements made for every view mode
     * together; rebuild refills them and clearDataBox empties the map, so rebuild must call
     * clearHolders before it adds anything here.
     */
    private final Map<SwingIndicator, Collection<DataBoxElementController>> dataBoxElements = new HashMap<>(3);
    /**
     * Date header elements, one for each SymbolInfoElement that rebuild creates in any mode; they
     * get the same crosshair updates as the indicator elements.
     */
    private final Collection<DataBoxElementController> headerElements = new ArrayList<>();
    private final Map<DataBoxMode, DataBoxView> views = new EnumMap<>(DataBoxMode.class);
    private final ModelListener<ChartRuntimeEvent> dataListener = initDataListener();

    private final ChartData<?> chartData;
    private final CursorData<?> cursorData;
    private final ChartController chartController;

    private final List<? extends SwingIndicator> indicators;
    private final AxisConvertersAndModels converters;

    private final IndicatorsComponent indicatorsComponent;
    private final InfoboxSettings infoboxSettings;
    private final GuiChartSpecification<?> guiSpecification;

    /**
     * Last non-null crosshair X, kept so that an expand or collapse of the fixed infobox can show
     * the last hovered candle again after the cursor has left the chart.
     */
    private Integer lastX;

    /**
     * Heikin-Ashi candles derived from chartData, computed on demand and partly dropped on
     * NEW_DATA.
     */
    private final HACandlesList haCandles = new HACandlesList();

    public DataBoxController(ChartController chartController,
        List<? extends SwingIndicator> indicators,
        AxisConvertersAndModels converters,
        SwingSubgraphController<?> subgraphController,
        GuiChartSpecification<?> guiSpecification)
    {
        ChartModel<?, ?> chartModel = chartController.getModel();
        this.chartData = chartModel.getData();
        this.cursorData = chartData.getCursorData();
        this.chartController = chartController;

        this.indicators = indicators;
        this.guiSpecification = guiSpecification;
        this.infoboxSettings = guiSpecification.createDefaultInfoboxSettings();
        this.converters = converters;
        this.indicatorsComponent = subgraphController.getView().getIndicatorsComponent();
        // getView only returns a view already in the map, so the subscription below requires a
        // FIXED_INFOBOX view to exist by this point, or it fails.
        indicatorsComponent.initializeInfobox(this);

        DataBoxView boxView = getView(DataBoxMode.FIXED_INFOBOX);
        boxView.getDataBoxEventObservable()
            .subscribe(event -> {
                DataBoxEvent dataBoxEvent = (DataBoxEvent) event;
                Component infobox = boxView.getComponent();
                // The update is posted with invokeLater so that the crosshair refresh runs after
                // the new bounds have been applied and laid out.
                updateBounds(infobox, false, dataBoxEvent);
                SwingUtilities.invokeLater(() -> onCrosshairMove(lastX));
            });

        // Both listeners stay attached until removeListeners() is called.
        cursorData.addModelListener(this);
        chartData.addModelListener(dataListener);
    }


    /**
     * Each indicator's elements take that indicator's current visibility, in every view; each view
     * is then revalidated so its layout matches.
     */
    private void hideElementsForInvisibleIndicators() {
        for (Map.Entry<SwingIndicator, Collection<DataBoxElementController>> entry : dataBoxElements.entrySet()) {
            boolean visible = entry.getKey().isVisible();
            for (DataBoxElementController element : entry.getValue()) {
                element.getView().setVisible(visible);
            }
        }
        for (DataBoxView view : views.values()) {
            view.getComponent().revalidate();
        }
    }

    /**
     * Caps the fixed infobox height at the subgraph height minus 4 pixels; for example, a height
     * of 200 with a preferred height of 300 gives 196, while a preferred height of 150 stays at
     * 150.
     */
    public void notifySubgraphHeigth(int heigth) {
        if (views.containsKey(DataBoxMode.FIXED_INFOBOX)) {
            Component view = views.get(DataBoxMode.FIXED_INFOBOX).getComponent();

            Dimension size = view.getPreferredSize();
            size.setSize(size.width, Math.min(heigth - 4, size.height));
            view.setSize(size);
        }
    }

    /**
     * Detaches this controller from the cursor and chart models and unsubscribes every element;
     * the views themselves stay in place.
     */
    public void removeListeners() {
        cursorData.removeModelListener(this);
        chartData.removeModelListener(dataListener);
        clearDataBox();
    }

    @Override
    public void onModelChange(CursorData.CursorEvent event) {
        if (CursorData.CursorEvent.CROSSHAIR == event) {
            onCrosshairMove();
        }
    }

    /**
     * A null X (crosshair outside the chart) does not overwrite lastX, but it is still passed on,
     * so the data box falls back to the latest candle.
     */
    private void onCrosshairMove() {
        Integer x = cursorData.getX();
        if (x != null) {
            lastX = x;
        }
        onCrosshairMove(x);
    }

    private void onCrosshairMove(Integer x) {
        // With no visible bars there is nothing to show, so views keep their previous contents.
        if (chartData.getVisibleIndexesCount() <= 0) {
            return;
        }
        int index;
        if (x == null) {
            // Without a crosshair the last candle overall is shown; otherwise the pixel is turned
            // into a visible bar index and then into an absolute index into all candles.
            index = chartData.getTotalCandlesCount() - 1;
        } else {
            int barIndex = converters.getTimeAxisConverter().convertPixelToBarIndex(x);
            index = chartData.getAbsoluteIndex(barIndex);
        }
        onCrosshairPositionChange(index,
            ((PriceAxisMarksGenerator)converters.getPriceAxisModel().getGenerator()).getFormat(),
            getCurrentCandleType());

        // A view is shown only if it fits the current crosshair mode and either allows display
        // outside the subgraph or the crosshair X lies inside it.
        for (DataBoxView view : views.values()) {
            boolean isVisible = view.visibleFor(getCrosshairMode()) &&
                (view.isVisibleOutsideSubgraph() || withinSubgraph(x));
            view.setViewVisible(isVisible);
        }

        // The floating infobox follows the cursor, so it is moved only while it is visible and a
        // crosshair X exists.
        DataBoxView view = getView(DataBoxMode.INFOBOX);
        if (view != null && view.getComponent().isVisible() && x != null) {
            updateBounds(view.getComponent(), true);
        }

        DataBoxView fixedInfobox = getView(DataBoxMode.FIXED_INFOBOX);
        if (fixedInfobox != null && fixedInfobox.getComponent().isVisible()) {
            indicatorsComponent.repaint();
        }
    }

    private boolean withinSubgraph(Integer x) {
        return x != null && x >= 0 && x < getComponentWidth();
    }

    private void onCrosshairPositionChange(int index, NumberFormat format, CandleType candleType) {
        // Out-of-range indexes, such as a pixel past the last candle, leave all elements
        // unchanged.
        if (index < 0 || index >= chartData.getTotalCandlesCount()) {
            return;
        }
        boolean isHAEnabled = chartController.getChartConfiguration().isHeikinAshiEnabled();
        ValueList<ChartCandle> candles = isHAEnabled ? haCandles : chartData.getAllCandles();

        // The previous close comes from the same list (raw or Heikin-Ashi) as the current candle,
        // so changes are computed within one series; it is null at index 0.
        Double previousClose = (index > 0) ? candles.getElement(index - 1).getOhlc().getClose() : null;
        for (Iterable<DataBoxElementController> elements : dataBoxElements.values()) {
            for (DataBoxElementController element : elements) {
                element.onCrosshairPositionChange(candles, index, converters, format, previousClose, candleType);
            }
        }
        for (DataBoxElementController element : headerElements) {
            element.onCrosshairPositionChange(candles, index, converters, format, previousClose, candleType);
        }
    }

    /**
     * Falls back to MINUTE when there is no state model, no time frame, or no aggregation period.
     */
    @NotNull
    private CandleType getCurrentCandleType() {
        return Optional.ofNullable(chartController.getStateModel())
            .map(model -> model.getProperty(CoreChartStateKeys.TIME_FRAME_KEY))
            .map(TimeFrame::getAggregation)
            .map(CandlePeriod::getType)
            .orElse(CandleType.MINUTE);
    }

    public void onRecreateIndicators() {
        rebuild();
    }

    /**
     * The order matters: clearDataBox unsubscribes and empties the map, and clearHolders then puts
     * an empty list for each indicator, which the get(indicator).add below depends on.
     */
    private void rebuild() {
        clearDataBox();
        clearHolders();
        for (Map.Entry<DataBoxMode, DataBoxView> entry : views.entrySet()) {
            DataBoxView view = entry.getValue();
            DataBoxMode mode = entry.getKey();
            // For each view mode, the views of every visible indicator's elements are collected
            // and handed to the view in a single addElements call.
            List<JComponent> elements = new ArrayList<>(indicators.size());
            List<JComponent> headers = new ArrayList<>();
            for (SwingIndicator indicator : indicators) {
                Collection<DataBoxElementController> indicatorElements =
                    indicator.isVisible() ? indicator.getSwingData().createDataBoxElement(mode, chartController,
                        infoboxSettings, chartData)
                        : null;
                if (indicatorElements != null) {
                    for (DataBoxElementController element : indicatorElements) {
                        // A symbol element also gets a date header element placed above the
                        // indicator rows; study elements get a reference back to this controller.
                        if (element instanceof SymbolInfoElement) {
                            DataBoxElementController h = new DateInfoElement(infoboxSettings);
                            headerElements.add(h);
                            headers.add(h.getView());
                        } else if (element instanceof StudyInfoElement) {
                            ((StudyInfoElement) element).setDataBoxController(this);
                        }
                        dataBoxElements.get(indicator).add(element);
                        elements.add(element.getView());
                    }
                }
            }
            view.addElements(elements, headers);
            view.getComponent().revalidate();
            view.getComponent().repaint();
        }
        // Applies visibility again and replays the current crosshair, so the new elements show
        // values at once instead of waiting for the next mouse move.
        hideElementsForInvisibleIndicators();
        onCrosshairMove();
        indicatorsComponent.repaint();
    }

    private void clearHolders() {
        indicators.forEach(indicator -> dataBoxElements.put(indicator, new ArrayList<>(views.size())));
        headerElements.clear();
    }

    /**
     * Every element's listeners are removed before the map is cleared; without this step the
     * discarded elements would keep receiving events.
     */
    private void clearDataBox() {
        // unsubscribe listeners
        for (Iterable<DataBoxElementController> elements : dataBoxElements.values()) {
            elements.forEach(DataBoxElementController::removeListeners);
        }

        dataBoxElements.clear();
    }

    /**
     * Creates a view for the mode only on first request and then reuses it; the new view has no
     * elements until the next rebuild.
     */
    public DataBoxView createViewIfMissing(DataBoxMode mode) {
        DataBoxView view = views.get(mode);
        if (view == null) {
            view = mode.createView(infoboxSettings);
            views.put(mode, view);
            hideElementsForInvisibleIndicators();
        }
        return view;
    }

    public DataBoxView getView(DataBoxMode mode) {
        return views.get(mode);
    }

    public int getComponentWidth() {
        return indicatorsComponent.getWidth();
    }

    public CrosshairMode getCrosshairMode() {
        return chartController.getModel().getConfiguration().getCrosshairMode();
    }

    public void onCrosshairModeChange(CrosshairMode crosshairMode) {
        switch (crosshairMode) {
        case WITH_DATABOX:
            // Switching to WITH_DATABOX creates the floating infobox if needed and rebuilds, so
            // the new view gets its elements; any other mode only hides the floating infobox and
            // keeps it for later use.
            createViewIfMissing(DataBoxMode.INFOBOX); // creating separate view for infobox
            rebuild();
            break;
        default:
            DataBoxView dataBoxView = getView(DataBoxMode.INFOBOX);
            if (dataBoxView != null) {
                dataBoxView.getComponent().setVisible(false);
            }
        }
    }

    public void updateInfoBox(DataBoxMode mode) {
        DataBoxView boxView = createViewIfMissing(mode);
        Component viewComponent = boxView.getComponent();
        // Every mode except FIXED_INFOBOX is placed next to the cursor; the fixed one is pinned to
        // the left edge of the available area.
        updateBounds(viewComponent, mode != DataBoxMode.FIXED_INFOBOX);
    }

    private void updateBounds(Component viewComponent, boolean floating) {
        updateBounds(viewComponent, floating, null);
    }

    private void updateBounds(Component viewComponent, boolean floating, DataBoxEvent dataBoxEvent) {
        Rectangle bounds = getInfoBoxBounds(viewComponent, floating);
        if (bounds != null) {
            viewComponent.setBounds(bounds);
            viewComponent.revalidate();
        }
        // On UNFOLD the bounds are computed a second time, so the size is taken again from the
        // preferred size after the first revalidate.
        if (dataBoxEvent == DataBoxEvent.UNFOLD) {
            updateBounds(viewComponent, floating, null);
        }
    }

    private Rectangle getInfoBoxBounds(Component infobox, boolean floating) {
        Dimension prefSize = getInfoboxDimension(infobox);

        Rectangle availableArea = guiSpecification.getInfoboxAvailableArea(indicatorsComponent);
        // The height is capped at the available area's height, while the width stays at the
        // preferred width.
        if (prefSize.height > availableArea.height) { // limiting infobox if overall size is more than area available
                                                      // for infobox.
            prefSize = new Dimension(prefSize.width, availableArea.height);
        }

        int x;
        if (floating) {
            // A floating box needs a crosshair X; returning null makes updateBounds leave the
            // current bounds unchanged.
            if (cursorData == null || cursorData.getX() == null) {
                return null;
            }
            x = computeDataBoxX(prefSize, availableArea);
        } else {
            x = (int) availableArea.x;
        }

        return new Rectangle(x, (int) availableArea.y, prefSize.width, prefSize.height);
    }

    /**
     * Returns a new Dimension copied from the preferred size, so the capping above does not change
     * an object shared with the component.
     */
    private static Dimension getInfoboxDimension(Component infobox) {
        Dimension prefSize = infobox.getPreferredSize();
        return new Dimension(prefSize.width, prefSize.height);
    }

    private int computeDataBoxX(Dimension preferredSize, Rectangle availableArea) {
        Integer x = cursorData.getX();
        // The box goes to the right of the cursor when it fits before the area's right edge and to
        // the left otherwise. For example, with an area from 0 to 400 and width 150: x=100 gives
        // 100+offset, and x=300 gives 300-(150+offset).
        int dataBoxX = (x + preferredSize.width < (int) availableArea.getMaxX()) ? (x + styles.DATABOX_OFFSET_X)
            : (x - (preferredSize.width + styles.DATABOX_OFFSET_X));
        // The result is then clamped to [area.x, maxX - width], which is [0, 250] in the example,
        // so the box stays inside the area.
        dataBoxX = Integer.min(Integer.max(dataBoxX, (int) availableArea.x),
            (int) availableArea.getMaxX() - preferredSize.width);
        return dataBoxX;
    }

    private ModelListener<ChartRuntimeEvent> initDataListener() {
        return runtimeEvent -> {
            ChartRuntimeEvent event = (ChartRuntimeEvent) runtimeEvent;
            switch (event.getType()) {
            // NEW_DATA drops cached Heikin-Ashi candles from the changed bar onward and then falls
            // through to VIEWPORT_CHANGE, so both event types refresh the displayed values.
            case NEW_DATA:
                haCandles.dataUpdated(event.getBarIndex());
            case VIEWPORT_CHANGE:
                onCrosshairMove();
                break;
            // Instrument and volume changes can change indicator visibility, so element visibility
            // is applied again.
            case INSTRUMENT:
            case HAS_VOLUME:
                hideElementsForInvisibleIndicators();
                break;
            default:
                break;
            }
        };
    }

    /**
     * Only does work while the fixed infobox exists and is visible; the layout and repaint are
     * redone for it.
     */
    public void updateFixedInfobox() {
        DataBoxView boxView = getView(DataBoxMode.FIXED_INFOBOX);

        if (boxView != null && boxView.getComponent().isVisible()) {
            updateInfoBox(DataBoxMode.FIXED_INFOBOX);
            boxView.getComponent().repaint();
        }
    }


    /**
     * A list which contains HA candle data corresponding to the actual chart data
     */
    private class HACandlesList implements ValueList<ChartCandle> {
        private final List<ChartCandle> haChartCandles = new ArrayList<>();
        private final List<Candle> haCandles = new ArrayList<>();

        public HACandlesList() {}

        /**
         * Drops every cached candle from the given index onward. For example, with 10 cached
         * candles and an update at bar 7, 7 remain, and the next getElement(9) computes bars 7 to
         * 9 again. An index at or beyond the cache size changes nothing.
         */
        public void dataUpdated(int index) {
            if (index < haCandles.size()) {
                haCandles.subList(index, haCandles.size()).clear();
                haChartCandles.subList(index, haChartCandles.size()).clear();
            }
        }

        @Override
        public int getCount() {
            return haChartCandles.size();
        }

        @Nullable
        @Override
        public ChartCandle getElement(int i) {
            if (i < 0) {
                return null;
            }
            // Missing candles up to i are computed on demand; if i is still past the end
            // afterwards, it lies beyond the chart data and null is returned.
            if (i > haChartCandles.size() - 1) {
                calculateHaCandlesForIndex(i);
            }
            if (i > haChartCandles.size() - 1) {
                return null;
            }
            return haChartCandles.get(i);
        }

        private void calculateHaCandlesForIndex(int index) {
            ValueList<ChartCandle> candles = chartData.getAllCandles();
            // Fills the gap from the current cache size up to index, stopping at the chart's
            // candle count; each Heikin-Ashi candle is built from its raw OHLC and the Heikin-Ashi
            // candles already computed, so they must be added in order.
            for (int i = haChartCandles.size(); i < Math.min(candles.getCount(), index + 1); i++) {
                Candle haCandle = HeikinAshiUtils.buildSingleHaCandle(candles.getElement(i).getOhlc(), i, haCandles);
                haCandles.add(haCandle);
                haChartCandles.add(new ChartCandleImpl(haCandle, i));
            }
        }
    }

    /**
     * Wraps a Heikin-Ashi candle together with its absolute index, so indicator plot values are
     * still looked up at the matching bar of the chart data.
     */
    private class ChartCandleImpl implements ChartCandle {
        private final Candle candle;
        private final int candleIndex;

        public ChartCandleImpl(Candle candle, int candleIndex) {
            this.candle = candle;
            this.candleIndex = candleIndex;
        }

        @Override
        public long getTime() {
            return candle.getTime();
        }

        @NotNull
        @Override
        public Candle getOhlc() {
            return candle;
        }

        @Nullable
        @Override
        public PlotPoint getPlotPoint(@NotNull ChartlessIndicatorSubscription subscription, @NotNull String plotId) {
            return DataBoxController.this.chartData.getPlotPoint(subscription, plotId, candleIndex);
        }

        @Nullable
        @Override
        public LabelData getLabel(@NotNull ChartlessIndicatorSubscription subscription, @NotNull String labelId) {
            // Labels are looked up by subscription and id only; the candle index is not used here.
            return DataBoxController.this.chartData.getLabel(subscription, labelId);
        }
    }
}
