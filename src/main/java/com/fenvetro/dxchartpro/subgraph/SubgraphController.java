/*
 * Coordinates the indicators of one chart pane with its price and time axes. It builds one
 * indicator controller per indicator model and listens to chart data, subgraph, price-axis and
 * indicator events, turning them into recalculation or repaint calls. A recalculation first resets
 * the extremes of every price converter in use and lets visible indicators recompute from a bar
 * index. It then widens those extremes by adjustable drawings and by graphic primitives, and
 * finally finalises the converters that are not in relative mode. The first indicator acts as the
 * owner that picks the tick size and maps each indicator to its price converter. Listeners are
 * attached through addListenersToChartData and detached through removeListenersFromChartData.
 */
package com.fenvetro.dxchartpro.subgraph;

import com.fenvetro.dxchartpro.api.chart.ChartSpecification;
import com.fenvetro.dxchartpro.base.ControllersList;
import com.fenvetro.dxchartpro.base.ControllersListOwner;
import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.PaintersFactory;
import com.fenvetro.dxchartpro.core.indicators.Indicator;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.StudyIndicator;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.common.DrawingListener;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.event.ChartRuntimeEvent;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.event.SubgraphEvent;
import com.fenvetro.dxchartpro.indicator.api.primitives.IGraphicPrimitive;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisEvent;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisOwner;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisRegulator;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisValueTransformer;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisMarksGenerator;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeMarkType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.OptionalDouble;
import java.util.stream.Collectors;

public abstract class SubgraphController<D extends Drawing<?>, DS extends InternalDrawings<D, ?>, I extends Indicator<?, D, DS>> implements ModelListener<ChartRuntimeEvent>, DrawingListener {

    protected final SubgraphModel model;
    protected final ChartModel<?, ?> chartModel;
    /**
     * Bundles the price converter built in the constructor, the pane's price axis configuration,
     * and the shared time converter and time axis model.
     */
    private final AxisConvertersAndModels convertersAndModels;
    private final PaintersFactory<D, DS, I> paintersFactory;

    /**
     * Indicators used by this chart.
     */
    protected final ControllersList<IndicatorModel, I> indicators;

    /**
     * Registered on the subgraph model only in addListenersToChartData. Any SubgraphEvent without
     * a case here throws IllegalArgumentException, so a new constant needs a branch.
     */
    private final ModelListener<SubgraphEvent> subgraphEventModelListener = event -> {
        switch (event) {
            case REPAINT:
                repaint();
                break;
            case NEW_INDICATORS:
                recreateIndicators();
                break;
            case ON_DATALINE_CHANGE:
                onFixedInfoboxChangeVisible();
                break;
            default:
                throw new IllegalArgumentException("unknown event: " + event);
        }
    };

    /**
     * Two independent checks. RESET runs three steps in order: the converter logic is updated
     * first, then recalculateGlobal resets and refills the extremes with that logic, and only then
     * is the converter recalculation hook called. NEED_RECALCULATION runs only that last step.
     */
    private final ModelListener<PriceAxisEvent> priceAxisListener = event -> {
        if (event == PriceAxisEvent.NEED_RECALCULATION) {
            priceAxisConverterRecalculate();
        }
        if (event == PriceAxisEvent.RESET) {
            updatePriceAxisConverterLogic();
            recalculateGlobal();
            priceAxisConverterRecalculate();
        }
    };

    public SubgraphController(SubgraphModel model, TimeAxisConverter timeAxisConverter, AxisModel<TimeMarkType, TimeAxisConverter, TimeAxisMarksGenerator> timeAxisModel,
                              PaintersFactory<D, DS, I> paintersFactory, ChartModel<?, ?> chartModel, ChartSpecification chartSpecification) {
        this.paintersFactory = paintersFactory;
        this.chartModel = chartModel;

        this.model = model;

        // Chart settings are passed only when the pane holds a SymbolModel at construction time;
        // other panes get null. Later calls to setIndicatorModels do not revisit this choice.
        final PriceAxisConverter priceAxisConverter = new PriceAxisConverter(model.getPriceAxisConfiguration(), chartSpecification.usePriceAxisMultiplier(),
                model.isItMainSubgraph() ? model.getChartSettings() : null);

        this.convertersAndModels = new AxisConvertersAndModels(priceAxisConverter, model.getPriceAxisConfiguration(), timeAxisConverter, timeAxisModel);

        // Indicator controllers are built from the subgraph model's current models. Creation goes
        // through createIndicator, which attaches listeners, and deletion goes through
        // removeListeners, which detaches them, so both stay paired for every controller the list
        // manages.
        this.indicators = new ControllersList<>(new ControllersListOwner<IndicatorModel, I>() {
            @Override
            public IndicatorModel[] getModels() {
                return model.getIndicatorModels();
            }

            @Override
                public I createController(IndicatorModel model) {
                return createIndicator(model);
            }

            @Override
                public void onDelete(IndicatorModel model, I view) {
                removeListeners(view);
            }
        });
    }

    /**
     * Indicator model events. RECALCULATE triggers a full recalculation from bar 0.
     * FORCED_RECALCULATE, REMOVE and CONFIGURE are accepted but ignored here, and any other value
     * throws.
     */
    private final ModelListener<IndicatorEvent> indicatorEventListener = event -> {
        switch (event) {
            case RECALCULATE:
                recalculateGlobal();
                break;
            case REPAINT:
                repaint();
                break;
            case ACTIVE_DRAWING_CHANGE:
                onActiveDrawingChange();
                break;
            case FORCED_RECALCULATE: // do nothing
            case REMOVE: // do nothing
            case CONFIGURE: // do nothing
                break;
            default:
                throw new IllegalArgumentException("unknown event: " + event);
        }
    };

    /**
     * The order matters: the tick size is read from the new first indicator, and the full
     * recalculation then uses the new controllers and tick size.
     */
    protected void recreateIndicators() {
        indicators.recreateControllers(); // Recreate indicators after modelChanged
        chooseTickSize();
        recalculateGlobal();
    }

    public void recreateDrawings() {
        for (I indicator : indicators.getControllers()) {
            indicator.getDrawings().recreateDrawings();
        }
    }

    public void removeDrawings() {
        for (I indicator : indicators.getControllers()) {
            indicator.getDrawings().removeDrawings(indicator.getDrawings().getDrawingsList());
        }
    }

    /**
     * Every indicator's drawings container receives the single-element list, including containers
     * that do not hold the drawing.
     */
    public void removeDrawing(D drawing) {

        List<D> drawingsToRemove = Collections.singletonList(drawing);

        for (I indicator : indicators.getControllers()) {
            indicator.getDrawings().removeDrawings(drawingsToRemove);
        }
    }

    /**
     * Returns true as soon as any indicator has at least one drawing; it returns false with no
     * indicators.
     */
    public boolean isDrawingsExist() {
        for (I indicator : indicators.getControllers()) {
            if (!indicator.getDrawings().getDrawingsList().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new list that concatenates the drawings of all indicators in controller order.
     */
    public List<D> getDrawings() {
        List<D> drawings = new ArrayList<D>();
        for (I indicator : indicators.getControllers()) {
            drawings.addAll(indicator.getDrawings().getDrawingsList());
        }
        return drawings;
    }

    // Find the indicator by the specified drawing if possible. Return indicator or null if cannot find.
    private I findIndicator(D drawing) {
        // The first indicator in controller order whose container holds the drawing wins.
        for (I indicator : indicators.getControllers()) {
            if (indicator.getDrawings().containsDrawing(drawing)) {
                return indicator;
            }
        }

        return null;
    }

    /**
     * Called when active drawings change.
     */
    protected void onActiveDrawingChange() {
    }

    protected void onFixedInfoboxChangeVisible() {
    }

    protected void repaint() {
    }

    protected void priceAxisConverterRecalculate() {
    }

    protected void updatePriceAxisConverterLogic() {
    }

    protected void recalculateConverters() {
    }

    /**
     * The factory builds the controller. This subgraph then subscribes to the indicator's model
     * events and to its drawings, and removeListeners undoes both subscriptions.
     */
    protected I createIndicator(IndicatorModel model) {
        I indicator = paintersFactory.createIndicator(model, chartModel);
        model.addModelListener(indicatorEventListener);
        indicator.getDrawings().addDrawingListener(this);
        return indicator;
    }

    /**
     * Both this controller and the price converter listen to the chart data. Subgraph and
     * price-axis events are subscribed here too, on whichever PriceAxisConfiguration instance is
     * current at this moment. Indicator listeners are not added here, because createIndicator adds
     * them.
     */
    protected void addListenersToChartData(ChartData<?> data) {
        data.addModelListener(this);
        data.addModelListener(getPriceAxisConverter());
        model.addModelListener(subgraphEventModelListener);
        model.getPriceAxisConfiguration().addModelListener(priceAxisListener);
    }

    /**
     * Detaches the indicator listeners first, then mirrors every subscription made in
     * addListenersToChartData. It should be given the same data object.
     */
    public void removeListenersFromChartData(ChartData<?> data) {
        removeIndicatorsListeners();
        data.removeModelListener(this);
        data.removeModelListener(getPriceAxisConverter());
        model.removeModelListener(subgraphEventModelListener);
        model.getPriceAxisConfiguration().removeModelListener(priceAxisListener);
    }

    private void removeIndicatorsListeners() {
        for (I indicator : indicators.getControllers()) {
            removeListeners(indicator);
        }
    }

    protected void removeListeners(I indicator) {
        indicator.getModel().removeModelListener(indicatorEventListener);
        indicator.getDrawings().removeDrawingListener(this);
        indicator.removeListeners();
    }

    /**
     * An instrument change is the only event that reselects the tick size. Pixel-width and
     * viewport changes recalculate with updateGlobalExtremes set to false, and every other event
     * type passes true.
     */
    @Override
    public void onModelChange(ChartRuntimeEvent event) {
        switch (event.getType()) {
            case INSTRUMENT:
                chooseTickSize(); // Change TickSize only when instrument change.
                recalculateFrom(event.getBarIndex(), true);
                break;
            case PIXEL_WIDTH:
            case VIEWPORT_CHANGE:
            case VIEWPORT_ZOOM_CHANGE:
                recalculateFrom(event.getBarIndex(), false);
                break;
            default:
                recalculateFrom(event.getBarIndex(), true);
                break;
        }
    }

    /**
     * Does nothing while there are no indicators. Otherwise the first indicator decides the tick
     * size that is written into the main price converter's model.
     */
    private void chooseTickSize() {
        if (!indicators.getControllers().isEmpty()) {
            I subgraphOwner = getSubgraphOwner();
            // Recalculate TickSize.
            getPriceAxisConverter().getModel().setTickSize(subgraphOwner.chooseTickSize());
        }
    }

    /**
     * Calls get(0) without a check, so callers must first make sure the list is non-empty, as
     * chooseTickSize and recalculateFrom do.
     */
    public I getSubgraphOwner() {
        return indicators.getControllers().get(0); // First indicator determines price axis converter logic.
    }

    /**
     * Does nothing with no indicators. The converters are gathered once and reused through every
     * step, and afterAllRecalculations runs only after all steps and only on converters whose
     * transformer is not relative.
     */
    protected void recalculateFrom(int barIndex, boolean updateGlobalExtremes) {
        List<I> indicatorList = indicators.getControllers();
        if (!indicatorList.isEmpty()) {
            I subgraphOwner = getSubgraphOwner();
            Collection<PriceAxisConverter> converters = findAllPriceAxisConverters(subgraphOwner);

            doRecalculateFrom(barIndex, converters, indicatorList, subgraphOwner, updateGlobalExtremes);

            for (PriceAxisConverter converter : converters) {
                if (!converter.getValueTransformer().isRelative()) {
                    converter.afterAllRecalculations();
                }
            }
        }
    }

    /**
     * The order is fixed. Indicators reset and refill the converters' extremes first, and drawings
     * then widen them unless all drawings are hidden. Primitives come last and start from the
     * visible extremes left by the earlier steps.
     */
    protected void doRecalculateFrom(int barIndex, Collection<PriceAxisConverter> converters, List<I> indicatorList, I subgraphOwner, boolean updateGlobalExtremes) {
        recalculateIndicators(barIndex, converters, indicatorList, subgraphOwner, updateGlobalExtremes);
        if (!getChartSettings().getHideAllDrawings()) {
            recalculateDrawings(converters, subgraphOwner);
        }
        recalculatePrimitives(barIndex, converters, indicatorList);
    }

    /**
     * The range runs from the later of barIndex and the first visible bar to the last visible bar.
     * For example, with start 100 and 50 visible bars, barIndex 120 gives 120..149, while barIndex
     * 200 exceeds 149 and returns early.
     */
    private void recalculatePrimitives(int barIndex, Collection<PriceAxisConverter> converters, List<I> indicatorList) {
        int startIndex = Math.max(barIndex, chartModel.getData().getStartIndex());
        int endIndex = chartModel.getData().getStartIndex() + chartModel.getData().getVisibleIndexesCount() - 1;
        if (startIndex > endIndex) {
            return;
        }

        Collection<IGraphicPrimitive> primitives = new ArrayList<IGraphicPrimitive>();
        for (I indicator : indicatorList) {
            // Only visible StudyIndicators contribute, and their model is cast to
            // TunableIndicatorModel to look up their primitives by subscription.
            if (indicator.isVisible() && indicator instanceof StudyIndicator) {
                Collection<IGraphicPrimitive> indicatorPrimitives =
                    indicator.getData().getPrimitives(((TunableIndicatorModel) indicator.getModel()).getIndicatorSubscription());
                if (indicatorPrimitives != null) {
                    primitives.addAll(indicatorPrimitives);
                }
            }
        }

        if (!primitives.isEmpty()) {
            for (PriceAxisConverter converter : converters) {
                updateConverterWithPrimitivesRange(startIndex, endIndex, converter, primitives);
            }
        }
    }

    /**
     * Works only on the subgraph owner's drawings of the configured types.
     */
    protected void recalculateDrawings(Collection<PriceAxisConverter> converters, I subgraphOwner) {
        ChartData<?> data = chartModel.getData();
        int startIndex = data.getStartIndex();
        int visibleCount = data.getVisibleIndexesCount();

        // Skips the work when the visible window is empty or not fully inside the data. For
        // example, start 10 with 20 visible bars ends at 29, which fails for 25 candles.
        if (startIndex < 0 || startIndex + visibleCount - 1 >= data.getTotalCandlesCount() || visibleCount == 0) {
            return;
        }

        Collection<DrawingType> drawingsToAdjust = getDrawingsToAdjust();
        List<D> drawingsList = subgraphOwner.getDrawings().getDrawingsList().stream()
                .filter(d -> drawingsToAdjust.contains(d.getType())).collect(Collectors.toList());

        if (drawingsList.isEmpty()) {
            return;
        }

        TimeAxisConverter timeConverter = getTimeAxisConverter();
        // The time interval runs from the start of bar 0 to the end of bar visibleCount-1, each
        // converted to pixels and then to a time.
        long timeStart = timeConverter.convertPixelsToTime(timeConverter.convertBarStartToPixels(0));
        long timeEnd = timeConverter.convertPixelsToTime(timeConverter.convertBarEndToPixels(visibleCount - 1));
        for (D drawing : drawingsList) {
            // Each drawing visible in that interval widens the extremes of every converter,
            // together with the indicator that holds it. That indicator may be null if no
            // container reports the drawing.
            if (drawing.getModel().isVisibleForTimeInterval(timeStart, timeEnd)) {
                I indicator = findIndicator(drawing);
                converters.forEach(converter ->
                        converter.recalculateExtremums(new DrawingPriceBounds<>(drawing, timeConverter, converter, indicator))
                );
            }
        }
    }

    /**
     * Relative mode is read from the main price converter only and is passed to every visible
     * indicator.
     */
    protected void recalculateIndicators(int barIndex, Collection<PriceAxisConverter> converters, List<I> indicatorList, I subgraphOwner,
                                         boolean updateGlobalExtremes) {
        boolean isRelative = getPriceAxisConverter().getValueTransformer().isRelative();

        for (PriceAxisConverter converter : converters) {
            // All converter models are reset before any indicator recomputes, so the extremes are
            // rebuilt from scratch on every pass.
            converter.getModel().reset();
        }

        for (I indicator : indicatorList) {
            if (indicator.isVisible()) {
                indicator.recalculateFrom(barIndex, updateGlobalExtremes, isRelative);
            }
        }

        // In case there are multiple overlaid indicators, we need to sync their reference price
        if (isRelative && indicatorList.size() > 1) {
            syncReferencePrices(indicatorList);
        }

        // This loop covers hidden indicators as well. Each indicator feeds its extremes and
        // reference price into the converter the owner assigns to it.
        for (I indicator : indicatorList) {
            PriceAxisConverter priceConverter = subgraphOwner.getIndicatorPriceAxisConverter(indicator, getPriceAxisConverter());
            priceConverter.recalculateExtremums(indicator);
            priceConverter.setReferencePrice(indicator);
        }
    }

    // syncs reference price among all visible overlaid subgraphs
    private void syncReferencePrices(Collection<I> indicatorList) {
        // Takes the first finite reference price among visible indicators in list order and
        // applies it to every indicator, hidden ones included. For example, visible prices NaN and
        // 105.0 set all indicators to 105.0. If no value is finite, nothing changes.
        OptionalDouble optReferencePrice = indicatorList.stream()
            .filter(Indicator::isVisible)
            .mapToDouble(PriceAxisRegulator::getReferencePrice)
            .filter(Double::isFinite)
            .findFirst();

        if (optReferencePrice.isPresent()) {
            double newReferencePrice = optReferencePrice.getAsDouble();
            indicatorList.forEach(e -> e.setReferencePrice(newReferencePrice));
        }
    }

    protected Collection<DrawingType> getDrawingsToAdjust() {
        return chartModel.getConfiguration().getChartSettings().getDrawingsToAdjust();
    }

    protected Collection<PriceAxisConverter> findAllPriceAxisConverters(PriceAxisOwner subgraphOwner) {
        // The set merges converters shared by several indicators; 3 is only the initial capacity.
        Collection<PriceAxisConverter> converters = new HashSet<PriceAxisConverter>(3);
        for (I indicator : indicators.getControllers()) {
            // Each indicator is mapped by the owner, with the main price converter given as the
            // fallback argument.
            PriceAxisConverter priceAxisConverter = getPriceAxisConverter();
            converters.add(subgraphOwner.getIndicatorPriceAxisConverter(indicator, priceAxisConverter));
        }
        return converters;
    }

    protected PriceAxisConverter getPriceAxisConverter() {
        return convertersAndModels.getPriceAxisConverter();
    }

    protected TimeAxisConverter getTimeAxisConverter() {
        return convertersAndModels.getTimeAxisConverter();
    }

    public boolean hasVisibleIndicators() {
        for (I indicator : indicators.getControllers()) {
            if (indicator.isVisible()) {
                return true;
            }
        }
        return false;
    }

    public int calcNumberOfVisibleIndicators() {
        int result = 0;
        for (I indicator : indicators.getControllers()) {
            if (indicator.isVisible()) {
                result++;
            }
        }
        return result;
    }

    public ChartSettings getChartSettings() {
        return model.getChartSettings();
    }

    public PriceFormatter getPriceFormatter() {
        return getConvertersAndModels().getPriceFormatter();
    }

    /**
     * Widens the converter's range, starting from its current visible minimum and maximum. On each
     * pass, every primitive's painter reports its min and max over [startIndex, endIndex] using
     * the converter. Non-finite values are ignored, and any primitive that widened the pair is
     * asked again after the converter's extremes are updated. The loop ends on the first pass in
     * which no primitive widens the range.
     */
    private static void updateConverterWithPrimitivesRange(int startIndex, int endIndex, PriceAxisConverter priceConverter, Collection<IGraphicPrimitive> primitives) {
        MinMaxPair minMaxPair = MinMaxPair.create(priceConverter.getModel().getVisibleMinimum(),
                priceConverter.getModel().getVisibleMaximum(), startIndex, startIndex, true);
        do {
            Collection<IGraphicPrimitive> toRepeat = new ArrayList<IGraphicPrimitive>();
            for (IGraphicPrimitive primitive : primitives) {
                // Assumes a painter is registered for every primitive type; a null result means
                // the primitive adds nothing.
                MinMaxPair current = StudyIndicator.PRIMITIVE_PAINTERS.get(primitive.getType()).getMinMaxPrices(primitive, startIndex, endIndex, priceConverter, priceConverter);
                if (current != null) {
                    boolean minMaxUpdated = false;

                    if (Double.isFinite(current.getMin()) && current.getMin() < minMaxPair.getMin()) {
                        minMaxPair.setMin(current.getMin(), current.getMinIndex());
                        minMaxUpdated = true;
                    }
                    if (Double.isFinite(current.getMax()) && current.getMax() > minMaxPair.getMax()) {
                        minMaxPair.setMax(current.getMax(), current.getMaxIndex());
                        minMaxUpdated = true;
                    }
                    if (minMaxUpdated) {
                        toRepeat.add(primitive);
                    }
                }
            }

            PriceAxisValueTransformer priceTransformer = priceConverter.getValueTransformer();
            double refPrice = priceConverter.getReferencePrice();
            // The arguments are visible maximum, visible minimum, global maximum and global
            // minimum, each transformed with the converter's reference price. The global bounds
            // are stretched to include the new visible range.
            priceConverter.getModel().setExtremums(
                    priceTransformer.getTransformedValue(minMaxPair.getMax(), refPrice),
                    priceTransformer.getTransformedValue(minMaxPair.getMin(), refPrice),
                    priceTransformer.getTransformedValue(Math.max(minMaxPair.getMax(), priceConverter.getModel().getGlobalMaximum()), refPrice),
                    priceTransformer.getTransformedValue(Math.min(minMaxPair.getMin(), priceConverter.getModel().getGlobalMinimum()), refPrice)
            );

            primitives = toRepeat;
        } while (!primitives.isEmpty());
    }

    /**
     * Calls the converter hook first, then recalculates from bar 0 with global extremes updated.
     */
    protected void recalculateGlobal() {
        recalculateConverters();
        recalculateFrom(0, true);
    }


    public AxisConvertersAndModels getConvertersAndModels() {
        return convertersAndModels;
    }

    public PaintersFactory<D, DS, I> getPaintersFactory() {
        return paintersFactory;
    }
}
