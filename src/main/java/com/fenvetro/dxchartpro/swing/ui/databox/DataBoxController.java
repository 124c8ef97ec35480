/*
 * Keeps the data-box views (floating infobox, fixed infobox and other modes) in step with the
 * crosshair and the chart data. Cursor and chart runtime events lead to onCrosshairMove, which
 * turns the cursor x pixel into an absolute candle index. It then sends that candle, the previous
 * candle's close, the price format and the candle type to every element controller, and sets each
 * view's visibility and bounds. rebuild recreates the element controllers for each indicator and
 * view, and keeps the controllers in dataBoxElements and headerElements so later moves can update
 * them. removeListeners detaches the controller from both models and releases the element
 * controllers.
 */
package com.fenvetro.dxchartpro.swing.ui.databox;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.data.TimeFrame;
import com.fenvetro.dxchartpro.event.ChartRuntimeEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.model.CursorData;
import com.fenvetro.dxchartpro.model.CursorData.CursorEvent;
import com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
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
import java.util.Map.Entry;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class DataBoxController implements ModelListener<CursorEvent> {
    private static final StylesParser styles = StylesParser.instantiate();
    /**
     * Element controllers for each indicator, gathered across all views; clearHolders gives every
     * indicator an empty list before rebuild fills it.
     */
    private final Map<SwingIndicator, Collection<DataBoxElementController>> dataBoxElements = new HashMap<>(3);
    /**
     * Date header controllers, one for each SymbolInfoElement created in rebuild; they get the
     * same position updates as the indicator elements.
     */
    private final Collection<DataBoxElementController> headerElements = new ArrayList<>();
    /**
     * Views keyed by mode and created lazily by createViewIfMissing, so a mode that was never
     * requested has no entry and getView returns null for it.
     */
    private final Map<DataBoxMode, DataBoxView> views = new EnumMap<>(DataBoxMode.class);

    /**
     * Built in the field initializer, before the constructor body runs; initDataListener only
     * returns a lambda, so it needs no other fields yet.
     */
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
     * Last non-null cursor x. It is replayed after a fold or unfold so that the values and bounds
     * are recomputed even after the cursor has left the chart; it is null until the first move.
     */
    private Integer lastX;

    public DataBoxController(
        ChartController chartController,
        List<? extends SwingIndicator> indicators,
        AxisConvertersAndModels converters,
        SwingSubgraphController<?> subgraphController,
        GuiChartSpecification<?> guiSpecification
    ) {
        ChartModel<?, ?> chartModel = chartController.getModel();
        this.chartData = chartModel.getData();
        this.cursorData = this.chartData.getCursorData();
        this.chartController = chartController;
        this.indicators = indicators;
        this.guiSpecification = guiSpecification;
        this.infoboxSettings = guiSpecification.createDefaultInfoboxSettings();
        this.converters = converters;
        this.indicatorsComponent = subgraphController.getView().getIndicatorsComponent();
        indicatorsComponent.initializeInfobox(this);

        // update fixed infobox bounds on fold/unfold events
        DataBoxView boxView = getView(DataBoxMode.FIXED_INFOBOX);
        boxView.getDataBoxEventObservable().subscribe(event -> {
            Component infobox = boxView.getComponent();
            updateBounds(infobox, false, event);
            // Deferred with invokeLater so the refresh runs after the pending layout of the
            // resized infobox.
            SwingUtilities.invokeLater(() -> onCrosshairMove(lastX));
        });

        cursorData.addModelListener(this);
        chartData.addModelListener(dataListener);
    }

    /**
     * Shows or hides each element view to match its indicator's current visibility, then
     * revalidates every view so the layout drops or restores the hidden rows.
     */
    private void hideElementsForInvisibleIndicators() {
        for (Entry<SwingIndicator, Collection<DataBoxElementController>> entry : dataBoxElements.entrySet()) {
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
     * Limits the fixed infobox height to the subgraph height minus 4 pixels, for example height
     * 200 with a preferred height of 250 gives 196; the width stays the preferred width.
     */
    public void notifySubgraphHeigth(int heigth) {
        if (views.containsKey(DataBoxMode.FIXED_INFOBOX)) {
            Component view = views.get(DataBoxMode.FIXED_INFOBOX).getComponent();
            Dimension size = view.getPreferredSize();
            size.setSize(size.width, Math.min(heigth - 4, size.height));
            view.setSize(size);
        }
    }

    public void removeListeners() {
        this.cursorData.removeModelListener(this);
        this.chartData.removeModelListener(this.dataListener);
        clearDataBox();
    }

    @Override
    public void onModelChange(CursorEvent event) {
        // Only crosshair events matter here; other cursor events are ignored.
        if (CursorEvent.CROSSHAIR == event) {
            onCrosshairMove();
        }
    }

    /**
     * Updates info in data boxes according cursor coordinates.
     * Also, updates dataBox location and visibility.
     */
    private void onCrosshairMove() {
        Integer x = cursorData.getX();
        // A null x means the cursor has no position; lastX keeps its old value, but this call
        // still passes null, so the last candle is shown.
        if (x != null) {
            lastX = x;
        }
        onCrosshairMove(x);
    }

    private void onCrosshairMove(Integer x) {
        // With no visible candles there is nothing to convert a pixel to, so values, visibility
        // and bounds are all left unchanged.
        if (chartData.getVisibleIndexesCount() <= 0) {
            return;
        }

        int index;
        if (x == null) {
            // Without a cursor position the newest candle is used, for example index 499 of 500
            // candles.
            index = chartData.getTotalCandlesCount() - 1;
        } else {
            // integer index
            int barIndex = converters.getTimeAxisConverter().convertPixelToBarIndex(x);
            // The pixel gives an index within the visible bars, and getAbsoluteIndex maps it into
            // the full candle list that onCrosshairPositionChange reads.
            index = chartData.getAbsoluteIndex(barIndex);
        }
        onCrosshairPositionChange(index, converters.getPriceAxisModel().getGenerator().getFormat(), getCurrentCandleType());

        // manage dataBoxes visibility
        for (DataBoxView view : views.values()) {
            // A view is visible only in the crosshair modes it supports, and then only when it may
            // show outside the subgraph or x lies in [0, component width); a null x counts as
            // outside.
            boolean isVisible = view.visibleFor(getCrosshairMode())
                && (view.isVisibleOutsideSubgraph() || withinSubgraph(x));
            view.setViewVisible(isVisible);
        }

        DataBoxView view = getView(DataBoxMode.INFOBOX);
        // The floating infobox follows the cursor, so it is moved only when a cursor x exists.
        if (view != null && view.getComponent().isVisible() && x != null) {
            updateBounds(view.getComponent(), true);
        }

        DataBoxView fixedInfobox = getView(DataBoxMode.FIXED_INFOBOX);
        // The fixed infobox is repainted whenever it is visible, but it is re-laid out only when
        // there is a cursor x.
        if (fixedInfobox != null && fixedInfobox.getComponent().isVisible()) {
            if (x != null) {
                updateBounds(fixedInfobox.getComponent(), false);
            }
            indicatorsComponent.repaint();
        }
    }

    private boolean withinSubgraph(Integer x) {
        return x != null && x >= 0 && x < getComponentWidth();
    }

    private void onCrosshairPositionChange(
        int index,
        NumberFormat priceAxisFormatter,
        CandleType candleType
    ) {
        // Indexes outside the candle list, such as a pixel mapped past the last candle, are
        // ignored, so elements keep their previous values.
        if (index < 0 || index >= chartData.getTotalCandlesCount()) {
            return;
        }

        ValueList<ChartCandle> candles = chartData.getAllCandles();

        // Todo: do smarter - only for those subgraphs which have holders for current mode, also adjust heights
        Double previousClose = (index > 0) ? candles.getElement(index - 1).getOhlc().getClose() : null;
        for (Iterable<DataBoxElementController> elements : dataBoxElements.values()) {
            for (DataBoxElementController element : elements) {
                element.onCrosshairPositionChange(candles, index, converters, priceAxisFormatter, previousClose,
                    candleType);
            }
        }
        for (DataBoxElementController element : headerElements) {
            element.onCrosshairPositionChange(candles, index, converters, priceAxisFormatter, previousClose, candleType);
        }
    }

    @NotNull
    private CandleType getCurrentCandleType() {
        // With an aggregated representation the candle type comes from the state model's time
        // frame; a missing state model, property or aggregation falls back to MINUTE, as does a
        // representation without aggregation.
        OhlcRepresentation chartType = chartController.getModel().getConfiguration().getSymbolModelOhlcRepresentation();
        return chartType.hasAggregationPeriod()
            ? Optional.ofNullable(chartController.getStateModel())
                .map(stateModel -> stateModel.getProperty(CoreChartStateKeys.TIME_FRAME_KEY))
                .map(TimeFrame::getAggregation)
                .map(CandlePeriod::getType)
                .orElse(CandleType.MINUTE)
            : CandleType.MINUTE;
    }

    public void onRecreateIndicators() {
        // A null mode makes rebuild skip its mode filter, so every view gets new elements.
        rebuild(null);
    }

    /**
     * Creates new data box elements according to indicator list.
     * Also updates data content and hides/shows appropriate boxes.
     */
    private void rebuild(CrosshairMode crosshairMode) {
        // Old controllers release their listeners first; clearHolders then creates the empty
        // per-indicator lists that the add call below depends on, since get would return null
        // without them.
        clearDataBox();
        clearHolders();

        for (Entry<DataBoxMode, DataBoxView> entry : views.entrySet()) {
            DataBoxView view = entry.getValue();
            // do not rebuild elements in case if mode is not visible for view
            if (crosshairMode != null && !view.visibleFor(crosshairMode)) {
                continue;
            }

            DataBoxMode mode = entry.getKey();

            List<JComponent> elements = new ArrayList<>(indicators.size());
            List<JComponent> headers = new ArrayList<>();
            for (SwingIndicator indicator : indicators) {
                // Invisible indicators get no elements, and a null result from
                // createDataBoxElement is skipped.
                Collection<DataBoxElementController> indicatorElements = indicator.isVisible() ?
                    indicator.getSwingData().createDataBoxElement(mode, chartController, infoboxSettings, chartData)
                    : null;
                // data boxes for INVISIBLE indicators are not required
                if (indicatorElements != null) {
                    for (DataBoxElementController element : indicatorElements) {
                        // if controller is instance of SymbolInfoElement then need also add DateInfoElement header
                        if (element instanceof SymbolInfoElement) {
                            DataBoxElementController h = new DateInfoElement(infoboxSettings);
                            headerElements.add(h);
                            headers.add(h.getView());
                        } else if (element instanceof StudyInfoElement) {
                            ((StudyInfoElement)element).setDataBoxController(this);
                        }
                        // One indicator's list collects the controllers from every view that is
                        // rebuilt, so a single crosshair move updates all of them.
                        dataBoxElements.get(indicator).add(element);
                        elements.add(element.getView());
                    }
                }
            }

            view.addElements(elements, headers);
            view.getComponent().revalidate();
            view.getComponent().repaint();
        }

        // After rebuilding, visibility is applied again and the crosshair is replayed, so the new
        // elements show current values at once.
        hideElementsForInvisibleIndicators();

        onCrosshairMove();
        indicatorsComponent.repaint();
    }

    private void clearHolders() {
        this.indicators.forEach(indicator -> {
            // Each list is sized by the number of views because each view may add controllers for
            // the indicator.
            dataBoxElements.put(indicator, new ArrayList<>(views.size()));
        });
        this.headerElements.clear();
    }

    private void clearDataBox() {
        for (Iterable<DataBoxElementController> elements : dataBoxElements.values()) {
            elements.forEach(DataBoxElementController::removeListeners);
        }
        dataBoxElements.clear();
    }

    public DataBoxView createViewIfMissing(DataBoxMode mode) {
        DataBoxView view = views.get(mode);
        if (view == null) {
            view = mode.createView(infoboxSettings);
            views.put(mode, view);
            // Visibility is applied again to the existing elements and every view, including the
            // new one, is revalidated.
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
        rebuild(crosshairMode);
    }

    public void updateInfoBox(DataBoxMode mode) {
        DataBoxView boxView = createViewIfMissing(mode);
        Component viewComponent = boxView.getComponent();
        // Every mode except FIXED_INFOBOX is treated as floating, that is, positioned next to the
        // cursor.
        updateBounds(viewComponent, mode != DataBoxMode.FIXED_INFOBOX);
    }

    private void updateBounds(Component viewComponent, boolean floating) {
        updateBounds(viewComponent, floating, null);
    }

    private void updateBounds(Component viewComponent, boolean floating, DataBoxEvent dataBoxEvent) {
        Rectangle bounds = getInfoBoxBounds(viewComponent, floating);
        // A null rectangle means a floating box with no cursor x, so its bounds are left as they
        // were.
        if (bounds != null) {
            viewComponent.setBounds(bounds);
            viewComponent.revalidate();
        }
        // in case of unfolding we need to update twice, after 1st update components will be unfolded and
        // we need updated preferred size to calculate bounds for fixed infobox
        if (dataBoxEvent == DataBoxEvent.UNFOLD) {
            updateBounds(viewComponent, floating, null);
        }
    }

    /**
     * Returns {@link Rectangle} with bound of infoBox element.
     * NOTE: for a floating infobox null is returned when the cursor has no x position,
     * which means that infobox must not be visible.
     */
    private Rectangle getInfoBoxBounds(Component infobox, boolean floating) {
        Dimension prefSize = getInfoboxDimension(infobox);
        Rectangle availableArea = guiSpecification.getInfoboxAvailableArea(indicatorsComponent);

        // in case of preferred height more than available height we use available height
        if (prefSize.height > availableArea.height) {
            prefSize = new Dimension(prefSize.width, availableArea.height);
        }

        int x;

        if (floating) {
            if (cursorData == null || cursorData.getX() == null) {
                // Signals to updateBounds that the floating box should not be placed.
                return null;
            } else {
                x = computeDataBoxX(prefSize, availableArea);
            }
        } else {
            // The fixed infobox is anchored at the left and top edge of the available area.
            x = availableArea.x;
        }

        return new Rectangle(x, availableArea.y, prefSize.width, prefSize.height);
    }

    private static Dimension getInfoboxDimension(Component infobox) {
        Dimension prefSize = infobox.getPreferredSize();
        // copy of the preferred size, so the component's own instance is not modified
        return new Dimension(prefSize.width, prefSize.height);
    }

    private int computeDataBoxX(Dimension preferredSize, Rectangle availableArea) {
        Integer x = cursorData.getX();
        // The box goes to the right of the cursor unless it would reach the area's right edge, in
        // which case it goes to the left. With an area of width 800 and a box 200 wide, cursor 700
        // gives 700 - 200 - offset, while cursor 100 gives 100 + offset.
        int dataBoxX = (x + preferredSize.width < (int) availableArea.getMaxX())
            ? (x + styles.DATABOX_OFFSET_X)
            : (x - (preferredSize.width + styles.DATABOX_OFFSET_X));
        // The result is then clamped into [area.x, maxX - width] so the box stays inside the area
        // whenever it fits.
        return Integer.min(Integer.max(dataBoxX, availableArea.x), (int) availableArea.getMaxX() - preferredSize.width);
    }

    private ModelListener<ChartRuntimeEvent> initDataListener() {
        return event -> {
            // New data and viewport changes refresh the values and positions; instrument and
            // volume changes only re-apply visibility; other events are ignored.
            switch (event.getType()) {
            case NEW_DATA:
            case VIEWPORT_CHANGE:
                onCrosshairMove();
                break;
            case INSTRUMENT:
            case HAS_VOLUME:
                hideElementsForInvisibleIndicators();
                break;
            default:
                break;
            }
        };
    }

    public void updateFixedInfobox() {
        DataBoxView boxView = getView(DataBoxMode.FIXED_INFOBOX);
        // Does nothing unless the fixed infobox exists and is visible; otherwise it recomputes the
        // box's bounds and repaints it.
        if (boxView != null && boxView.getComponent().isVisible()) {
            updateInfoBox(DataBoxMode.FIXED_INFOBOX);
            boxView.getComponent().repaint();
        }
    }
}
