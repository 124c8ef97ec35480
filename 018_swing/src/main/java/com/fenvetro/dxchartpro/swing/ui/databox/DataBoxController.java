/*
 * Keeps the data-box (infobox) views in step with the chart crosshair. Cursor and chart-data
 * events turn the crosshair pixel x into an absolute candle index, and that candle, the candle
 * list and the previous close go to every element controller. Element controllers are built per
 * visible indicator and per view mode in rebuild, so values reach no element until
 * onRecreateIndicators or onCrosshairModeChange has run. Views are created per DataBoxMode on
 * first request and are laid out either floating beside the cursor or fixed at the left edge of
 * the available area. removeListeners detaches both model listeners and every element's listeners.
 */
package com.fenvetro.dxchartpro.swing.ui.databox;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.data.TimeFrame;
import com.fenvetro.dxchartpro.event.ChartRuntimeEvent;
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

public class DataBoxController implements ModelListener<CursorData.CursorEvent> {
    private static final StylesParser styles = StylesParser.instantiate();

    /**
     * Element controllers per indicator, pooled across all view modes. rebuild adds to the list
     * already stored under each indicator, so clearHolders must put an empty list for every
     * indicator first.
     */
    private final Map<SwingIndicator, Collection<DataBoxElementController>> dataBoxElements =
            new HashMap<>(3);
    /**
     * Date header elements, one created for each SymbolInfoElement met during rebuild. They are
     * updated alongside the indicator elements.
     */
    private final Collection<DataBoxElementController> headerElements = new ArrayList<>();
    private final Map<DataBoxMode, DataBoxView> views = new EnumMap<>(DataBoxMode.class);
    /**
     * A field initializer, so the listener exists before the constructor body registers it with
     * chartData.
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
     * The last non-null crosshair x. It stays set after the cursor leaves, so the fixed-infobox
     * event handler can redo the values at that position.
     */
    private Integer lastX;

    public DataBoxController(ChartController chartController,
                             List<? extends SwingIndicator> indicators,
                             AxisConvertersAndModels converters,
                             SwingSubgraphController<?> subgraphController,
                             GuiChartSpecification<?> guiSpecification)
    {
        ChartModel<?, ?> chartModel = chartController.getModel();
        chartData = chartModel.getData();
        cursorData = chartData.getCursorData();
        this.chartController = chartController;
        this.indicators = indicators;
        this.guiSpecification = guiSpecification;
        this.infoboxSettings = guiSpecification.createDefaultInfoboxSettings();

        this.converters = converters;
        this.indicatorsComponent = subgraphController.getView().getIndicatorsComponent();

        // The subscription below dereferences the FIXED_INFOBOX view, and getView only reads the
        // map. That view must therefore exist once initializeInfobox returns.
        indicatorsComponent.initializeInfobox(this);

        DataBoxView boxView = getView(DataBoxMode.FIXED_INFOBOX);

        // On each fixed-box event the box is resized first. The value refresh at lastX is queued
        // with invokeLater, so it runs on the event thread after the current layout work.
        boxView.getDataBoxEventObservable().subscribe(
                evt -> {
                    Component infobox = boxView.getComponent();
                    updateBounds(infobox, false, evt);
                    SwingUtilities.invokeLater(
                            () -> onCrosshairMove(lastX)
                    );
                }
        );

        // Listeners are registered last, so no event arrives before every field is assigned.
        cursorData.addModelListener(this);
        chartData.addModelListener(dataListener);
    }

    /**
     * Shows or hides each element to match its indicator's visibility, then revalidates every view
     * so the layout drops or restores the hidden rows.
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
     * Caps the fixed box height at the subgraph height minus 4 px. For example, a height of 200
     * with a preferred height of 250 gives 196, while a preferred height of 150 stays at 150.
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
     * lastX is only overwritten with a real position. A null x is still passed on, which makes the
     * views show the last candle.
     */
    private void onCrosshairMove() {
        Integer x = cursorData.getX();
        if (x != null) {
            lastX = x;
        }
        onCrosshairMove(x);
    }

    /**
     * Without a cursor the last candle is shown, so 500 candles give index 499. Otherwise the
     * pixel becomes a visible bar index, which is then mapped to an absolute index. Nothing
     * happens when no bars are visible.
     */
    private void onCrosshairMove(Integer x) {
        if (chartData.getVisibleIndexesCount() <= 0) {
            return;
        }

        int index;
        if (x == null) {
            index = chartData.getTotalCandlesCount() - 1;
        } else {
            int barIndex = converters.getTimeAxisConverter().convertPixelToBarIndex(x);
            index = chartData.getAbsoluteIndex(barIndex);
        }

        // Values are formatted with the price axis's current NumberFormat, so the box matches the
        // axis labels.
        onCrosshairPositionChange(index,
                ((PriceAxisMarksGenerator) converters.getPriceAxisModel().getGenerator()).getFormat(),
                getCurrentCandleType());

        // A view is shown only if it applies to the current crosshair mode and either may appear
        // outside the subgraph or x lies in [0, width).
        for (DataBoxView view : views.values()) {
            boolean isVisible = view.visibleFor(getCrosshairMode())
                    && (view.isVisibleOutsideSubgraph() || withinSubgraph(x));
            view.setViewVisible(isVisible);
        }

        // The floating infobox is repositioned only while the cursor is present. With no cursor,
        // getInfoBoxBounds would return null anyway.
        DataBoxView view = getView(DataBoxMode.INFOBOX);
        if (view != null && view.getComponent().isVisible() && x != null) {
            updateBounds(view.getComponent(), true);
        }

        DataBoxView fixedInfobox = getView(DataBoxMode.FIXED_INFOBOX);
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

    private void onCrosshairPositionChange(int index, NumberFormat format, CandleType candleType) {
        // Indexes outside the candle list are ignored, for example when the cursor is past the
        // last bar. The elements then keep their previous values.
        if (!(index >= 0 && index < chartData.getTotalCandlesCount())) {
            return;
        }

        ValueList<ChartCandle> candles = chartData.getAllCandles();
        // previousClose is null for the first candle, because there is no earlier close to compare
        // with.
        Double previousClose = (index > 0) ? candles.getElement(index - 1).getOhlc().getClose() : null;
        for (Iterable<DataBoxElementController> elements : dataBoxElements.values()) {
            for (DataBoxElementController element : elements) {
                element.onCrosshairPositionChange(candles, index, converters, format, previousClose, candleType);
            }
        }

        for (DataBoxElementController elementController : headerElements) {
            elementController.onCrosshairPositionChange(candles, index, converters, format, previousClose, candleType);
        }
    }

    @NotNull
    private CandleType getCurrentCandleType() {
        return Optional.ofNullable(chartController.getStateModel())
                .map(model -> model.getProperty(CoreChartStateKeys.TIME_FRAME_KEY))
                .map(TimeFrame::getAggregation)
                .map(CandlePeriod::getType)
                .orElse(CandleType.MINUTE);
    }

    public void onRecreateIndicators() {
        rebuild(null);
    }

    /**
     * A null mode rebuilds every view; otherwise views not shown in that mode are skipped. Old
     * element listeners are detached before the holders are reset, and invisible indicators get no
     * elements but keep an empty list.
     */
    private void rebuild(CrosshairMode crosshairMode) {
        clearDataBox();
        clearHolders();

        for (Map.Entry<DataBoxMode, DataBoxView> entry : views.entrySet()) {
            DataBoxView view = entry.getValue();
            if (crosshairMode != null && !view.visibleFor(crosshairMode)) {
                continue;
            }
            DataBoxMode mode = entry.getKey();

            List<JComponent> elements = new ArrayList<>(indicators.size());
            List<JComponent> headers = new ArrayList<>();
            for (SwingIndicator indicator : indicators) {
                Collection<DataBoxElementController> indicatorElements = indicator.isVisible()
                        ? indicator.getSwingData().createDataBoxElement(mode, chartController, infoboxSettings, chartData)
                        : null;

                if (indicatorElements != null) {
                    for (DataBoxElementController element : indicatorElements) {
                        // Each symbol element brings a date header element, which is collected
                        // separately from the indicator rows.
                        if (element instanceof SymbolInfoElement) {
                            DataBoxElementController h = new DateInfoElement(infoboxSettings);
                            headerElements.add(h);
                            headers.add(h.getView());
                        } else if (element instanceof StudyInfoElement) {
                            StudyInfoElement studyElement = (StudyInfoElement) element;
                            // Study elements get a back reference to this controller.
                            studyElement.setDataBoxController(this);
                        }

                        // The same indicator list collects elements from every mode, so visibility
                        // toggling covers all views at once.
                        dataBoxElements.get(indicator).add(element);
                        elements.add(element.getView());
                    }
                }
            }
            view.addElements(elements, headers);
            view.getComponent().revalidate();
            view.getComponent().repaint();
        }

        // After the rebuild, visibility is reapplied, the new elements are filled from the current
        // cursor, and the subgraph is repainted.
        hideElementsForInvisibleIndicators();
        onCrosshairMove();
        indicatorsComponent.repaint();
    }

    private void clearHolders() {
        // Replaces each indicator's list with an empty one sized for one element per view.
        indicators.forEach(indicator -> dataBoxElements.put(indicator, new ArrayList<>(views.size())));
        headerElements.clear();
    }

    /**
     * Each element's listeners are detached before the map is dropped, so discarded elements stop
     * reacting to events. headerElements is left as it is.
     */
    private void clearDataBox() {
        for (Iterable<DataBoxElementController> elements : dataBoxElements.values()) {
            elements.forEach(DataBoxElementController::removeListeners);
        }
        dataBoxElements.clear();
    }

    /**
     * A view is created on first request only. Visibility is then reapplied across the views.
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
        rebuild(crosshairMode);
    }

    /**
     * The fixed infobox is pinned to the area's left edge; every other mode floats with the
     * cursor.
     */
    public void updateInfoBox(DataBoxMode mode) {
        DataBoxView boxView = createViewIfMissing(mode);
        Component viewComponent = boxView.getComponent();
        updateBounds(viewComponent, mode != DataBoxMode.FIXED_INFOBOX);
    }

    private void updateBounds(Component viewComponent, boolean floating) {
        updateBounds(viewComponent, floating, null);
    }

    /**
     * For UNFOLD the bounds are computed twice. The second pass reads the preferred size after the
     * first setBounds and revalidate.
     */
    private void updateBounds(Component viewComponent, boolean floating, DataBoxEvent dataBoxEvent) {
        Rectangle bounds = getInfoBoxBounds(viewComponent, floating);
        if (bounds != null) {
            viewComponent.setBounds(bounds);
            viewComponent.revalidate();
        }
        if (dataBoxEvent == DataBoxEvent.UNFOLD) {
            updateBounds(viewComponent, floating);
        }
    }

    /**
     * The height is capped at the available area's height, and the box is always placed at the
     * area's top. Floating placement returns null without a cursor, which leaves the current
     * bounds untouched.
     */
    private Rectangle getInfoBoxBounds(Component infobox, boolean floating) {
        Dimension prefSize = getInfoboxDimension(infobox);
        Rectangle availableArea = guiSpecification.getInfoboxAvailableArea(indicatorsComponent);
        if (prefSize.height > availableArea.height) {
            prefSize = new Dimension(prefSize.width, availableArea.height);
        }

        int x;
        if (floating) {
            if (cursorData == null || cursorData.getX() == null) {
                return null;
            }
            x = computeDataBoxX(prefSize, availableArea);
        } else {
            x = availableArea.x;
        }

        return new Rectangle(x, availableArea.y, prefSize.width, prefSize.height);
    }

    private static Dimension getInfoboxDimension(Component infobox) {
        Dimension prefSize = infobox.getPreferredSize();
        return new Dimension(prefSize.width, prefSize.height);
    }

    /**
     * The box goes to the right of the cursor if it fits, otherwise to its left, and is then
     * clamped into the area. With area x 0, maxX 800, width 200 and cursor 500, 700 < 800 gives
     * 500 plus the offset. Cursor 700 gives 900, which is not below 800, so the result is 500
     * minus the offset, clamped to [0, 600].
     */
    private int computeDataBoxX(Dimension preferredSize, Rectangle availableArea) {
        Integer x = cursorData.getX();

        int dataBoxX = x + preferredSize.width < (int) availableArea.getMaxX() ?
                x + styles.DATABOX_OFFSET_X :
                x - (preferredSize.width + styles.DATABOX_OFFSET_X);

        dataBoxX = Integer.min(Integer.max(dataBoxX, availableArea.x), (int) availableArea.getMaxX() - preferredSize.width);

        return dataBoxX;
    }

    private ModelListener<ChartRuntimeEvent> initDataListener() {
        return event -> {
            // New data or a viewport change can alter the candle under the cursor, so the values
            // are recomputed. A change of instrument or volume availability only affects indicator
            // visibility.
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
            }
        };
    }

    /**
     * Does nothing unless the fixed infobox exists and is showing.
     */
    public void updateFixedInfobox() {
        DataBoxView boxView = getView(DataBoxMode.FIXED_INFOBOX);
        if (boxView != null && boxView.getComponent().isVisible()) {
            updateInfoBox(DataBoxMode.FIXED_INFOBOX);
            boxView.getComponent().repaint();
        }
    }

}
