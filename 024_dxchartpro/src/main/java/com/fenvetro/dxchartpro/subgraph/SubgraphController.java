/*
 * Keeps one indicator controller per indicator model of a subgraph and rebuilds the price axis
 * extremums whenever chart data, the subgraph model, its price axis configuration or an indicator
 * model fires an event. A chart event enters through onModelChange and goes to recalculateFrom.
 * That step collects the distinct price converters from the subgraph owner (the first indicator
 * controller), resets them, and widens them in turn by indicators, then drawings, then graphic
 * primitives, before finishing non-relative converters. Listeners are paired:
 * addListenersToChartData with removeListenersFromChartData, and createIndicator with
 * removeListeners. The empty hook methods do nothing at this level, so subclasses supply
 * repainting and converter logic.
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
import com.fenvetro.dxchartpro.core.indicators.PrimitiveUtils;
import com.fenvetro.dxchartpro.core.indicators.StudyIndicator;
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
import com.fenvetro.dxchartpro.model.CursorData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisBounds;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverterModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisEvent;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisOwner;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisRegulator;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisMarksGenerator;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeMarkType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.OptionalDouble;
import java.util.Queue;
import java.util.stream.Collectors;

public abstract class SubgraphController<D extends Drawing<?>,
        DS extends InternalDrawings<D, ?>,
        I extends Indicator<?, D, DS>> implements ModelListener<ChartRuntimeEvent>, DrawingListener {
    /**
     * Controllers are built from the subgraph's indicator models; element 0 of this list serves as
     * the subgraph owner, so several methods need it to be non-empty.
     */
    protected final ControllersList<IndicatorModel, I> indicators;
    protected final SubgraphModel model;
    protected final ChartModel<?, ?> chartModel;
    /**
     * Bundles this subgraph's own price converter, its price axis configuration, and the time
     * converter and model passed in by the caller.
     */
    private final AxisConvertersAndModels convertersAndModels;
    private final PaintersFactory<D, DS, I> paintersFactory;

    public SubgraphController(SubgraphModel model, TimeAxisConverter timeAxisConverter,
                              AxisModel<TimeMarkType, TimeAxisConverter, TimeAxisMarksGenerator> timeAxisModel,
                              PaintersFactory<D, DS, I> paintersFactory,
                              ChartModel<?, ?> chartModel,
                              ChartSpecification chartSpecification) {
        this.paintersFactory = paintersFactory;
        this.chartModel = chartModel;
        this.model = model;
        // Only the main subgraph hands chart settings to its price converter; any other subgraph
        // passes null.
        PriceAxisConverter priceAxisConverter = new PriceAxisConverter(model.getPriceAxisConfiguration(),
                chartSpecification.usePriceAxisMultiplier(), model.isItMainSubgraph() ? model.getChartSettings() : null);
        convertersAndModels = new AxisConvertersAndModels(priceAxisConverter, model.getPriceAxisConfiguration(),
                timeAxisConverter, timeAxisModel);

        // ControllersList reads the models from the subgraph, builds each controller through
        // createIndicator (which attaches listeners), and calls onDelete so a dropped controller's
        // listeners are detached and it stops triggering recalculation.
        indicators = new ControllersList<>(new ControllersListOwner<IndicatorModel, I>() {
            @Override
            public IndicatorModel[] getModels() {
                return model.getIndicatorModels();
            }

            @Override
            public I createController(IndicatorModel model) {
                return SubgraphController.this.createIndicator(model);
            }

            @Override
            public void onDelete(IndicatorModel model, I view) {
                SubgraphController.this.removeListeners(view);
            }
        });
    }

    /**
     * Get rid of old indicator views and create new ones.
     * This would also recalculate axis
     */
    protected void recreateIndicators() {
        // Controllers must exist before the tick size is chosen, because chooseTickSize reads it
        // from the first controller; the full recalculation then runs against the new set.
        indicators.recreateControllers();
        chooseTickSize();
        recalculateGlobal();
    }

    /**
     * Create drawings entities using their state.
     */
    public void recreateDrawings() {
        for (I indicator : indicators.getControllers()) {
            indicator.getDrawings().recreateDrawings();
        }
    }

    /**
     * Notify drawings listeners, to let other listeners know that drawings or drawing have been recreated
     */
    public void notifyDrawingsListeners() {
        for (I indicator : indicators.getControllers()) {
            indicator.getDrawings().notifyListeners();
        }
    }

    /**
     * Removes all drawings
     */
    public void removeDrawings() {
        for (I indicator : indicators.getControllers()) {
            // Each indicator's container is told to remove every drawing in its own list.
            indicator.getDrawings().removeDrawings(indicator.getDrawings().getDrawingsList());
        }
    }

    /**
     * Removes a drawing
     */
    public void removeDrawing(D drawing) {
        // The owning indicator is not looked up, so the same one-element list is offered to every
        // indicator's drawings container.
        List<D> drawingsToRemove = Collections.singletonList(drawing);
        for (I indicator : indicators.getControllers()) {
            indicator.getDrawings().removeDrawings(drawingsToRemove);
        }
    }

    /**
     * @return true when at least one drawing exists
     */
    public boolean isDrawingsExist() {
        for (I indicator : indicators.getControllers()) {
            if (!indicator.getDrawings().getDrawingsList().isEmpty()) {
                return true;
            }
        }
        return false;
    }
    /** returns all drawings in the subgraph */
    public List<D> getDrawings() {
        List<D> drawings = new ArrayList<>();
        for (I indicator : indicators.getControllers()) {
            drawings.addAll(indicator.getDrawings().getDrawingsList());
        }
        return drawings;
    }

    /**
     * Returns the first indicator whose drawings contain the given drawing, or null when none
     * does.
     */
    private I findIndicator(D drawing) {
        for (I indicator : indicators.getControllers()) {
            if (indicator.getDrawings().containsDrawing(drawing)) {
                return indicator;
            }
        }
        return null;
    }

    /**
     * Hook called on ACTIVE_DRAWING_CHANGE from an indicator model; empty here.
     */
    protected void onActiveDrawingChange() {
    }

    /**
     * Hook called on the subgraph ON_DATALINE_CHANGE event; empty here.
     */
    protected void onFixedInfoboxChangeVisible() {
    }

    /**
     * Hook called on REPAINT from the subgraph or an indicator model; empty here.
     */
    protected void repaint() {
    }

    /**
     * Hook called for price axis NEED_RECALCULATION and at the end of RESET; empty here.
     */
    protected void priceAxisConverterRecalculate() {
    }

    /**
     * Hook called first on a price axis RESET, before the global recalculation; empty here.
     */
    protected void updatePriceAxisConverterLogic() {
    }

    /**
     * Recalculate price and time converters viewport
     */
    protected void recalculateConverters() {
    }

    /**
     * The factory builds the controller; this controller then subscribes to the model's events and
     * to its drawings, which removeListeners undoes.
     */
    protected I createIndicator(IndicatorModel model) {
        I indicator = paintersFactory.createIndicator(model, chartModel);
        model.addModelListener(indicatorEventListener);
        indicator.getDrawings().addDrawingListener(this);
        return indicator;
    }

    protected void addListenersToChartData(ChartData<?> data) {
        // Both this controller and the price converter listen to the chart data, so each data
        // change reaches the converter directly as well as through onModelChange.
        data.addModelListener(this);
        data.addModelListener(getPriceAxisConverter());

        model.addModelListener(subgraphEventModelListener);
        model.getPriceAxisConfiguration().addModelListener(priceAxisListener);
    }

    public void removeListenersFromChartData(ChartData<?> data) {
        // Indicator listeners are detached first, so a late indicator event cannot start a
        // recalculation after the data listeners are gone.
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
     * REPAINT, NEW_INDICATORS and ON_DATALINE_CHANGE are handled; any other subgraph event throws
     * IllegalArgumentException.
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

    private final ModelListener<PriceAxisEvent> priceAxisListener = event -> {
        // NEED_RECALCULATION only recalculates the converter; RESET also updates converter logic
        // and reruns the full recalculation first, so the converter is recalculated against fresh
        // extremums.
        if (event == PriceAxisEvent.NEED_RECALCULATION) {
            priceAxisConverterRecalculate();
        }
        if (event == PriceAxisEvent.RESET) {
            updatePriceAxisConverterLogic();
            recalculateGlobal();
            priceAxisConverterRecalculate();
        }
    };

    /**
     * FORCED_RECALCULATE, REMOVE and CONFIGURE are accepted but ignored here; an unlisted event
     * throws IllegalArgumentException.
     */
    private final ModelListener<IndicatorEvent> indicatorEventListener = event -> {
        switch (event) {
            case RECALCULATE:
                recalculateGlobal();
                break;
            case REPAINT:
                repaint();
                break;
            case REPAINT_DATABOX:
                repaintDatabox();
                break;
            case ACTIVE_DRAWING_CHANGE:
                onActiveDrawingChange();
                break;
            case FORCED_RECALCULATE:
            case REMOVE:
            case CONFIGURE:
                break;
            default:
                throw new IllegalArgumentException("unknown event: " + event);
        }
    };

    @Override
    public void onModelChange(ChartRuntimeEvent event) {
        // INSTRUMENT re-chooses the tick size and recalculates with extremums; PIXEL_WIDTH
        // recalculates from bar 0 without extremums; viewport moves and zooms start at the event's
        // bar without extremums; every other type starts at the event's bar with extremums.
        switch (event.getType()) {
            case INSTRUMENT:
                chooseTickSize();
                recalculateFrom(event.getBarIndex(), true);
                break;
            case PIXEL_WIDTH:
                recalculateFrom(0, false);
                break;
            case VIEWPORT_CHANGE:
            case VIEWPORT_ZOOM_CHANGE:
                recalculateFrom(event.getBarIndex(), false);
                break;
            default:
                recalculateFrom(event.getBarIndex(), true);
                break;
        }
    }

    private void chooseTickSize() {
        // The guard is needed because getSubgraphOwner reads element 0 of the controller list.
        if (!indicators.getControllers().isEmpty()) {
            I subgraphOwner = getSubgraphOwner();
            getPriceAxisConverter().getModel().setTickSize(subgraphOwner.chooseTickSize());
        }
    }

    /**
     * Precondition: at least one indicator controller exists.
     */
    public I getSubgraphOwner() {
        return indicators.getControllers().get(0);
    }

    /**
     * Main runtime entry to recalculate data after bar is loaded
     *
     * @param barIndex starting bar index
     * @param calcExtremums true if global price axis extremums should be calculated
     */
    protected void recalculateFrom(int barIndex, boolean calcExtremums) {
        List<I> indicatorList = indicators.getControllers();
        // With no indicators there are no converters to update, so nothing runs.
        if (indicatorList.isEmpty()) {
            return;
        }
        I subgraphOwner = getSubgraphOwner();
        // price axis
        Collection<PriceAxisConverter> converters = findAllPriceAxisConverters(subgraphOwner);
        // entities recalculation (indicators, drawings, etc.)
        doRecalculateFrom(barIndex, converters, indicatorList, subgraphOwner, calcExtremums);
        // finally, calc converters price values
        for (PriceAxisConverter converter : converters) {
            // Relative-scaled converters skip the final step, as the existing note says; every
            // other converter runs afterAllRecalculations once, after indicators, drawings and
            // primitives are all in.
            if (!converter.getValueTransformer().isRelative()) {
                // this is not required for relative scaled axis
                converter.afterAllRecalculations();
            }
        }
    }

    /**
     * The derived classes may customize recalculation logic. Here the default logic is provided.
     *
     * @param barIndex starting bar index
     * @param converters price converters to process
     * @param indicatorList all the indicators to process
     * @param subgraphOwner owner of this subgraph
     * @param calcExtremums true if global price axis extremums should be calculated
     */
    protected void doRecalculateFrom(int barIndex, Collection<PriceAxisConverter> converters,
                                     List<I> indicatorList, I subgraphOwner, boolean calcExtremums) {
        ChartData<?> data = chartModel.getData();
        // do nothing if barIndex is out of visible bars
        int endIndex = data.getStartIndex() + data.getVisibleIndexesCount() - 1;
        if (barIndex > endIndex) {
            return;
        }
        // all indicators recalculation
        recalculateIndicators(barIndex, converters, indicatorList, subgraphOwner, calcExtremums);
        // all drawings recalculation
        if (!getChartSettings().getHideAllDrawings()) {
            recalculateDrawings(converters, subgraphOwner);
        }
        // primitives
        recalculatePrimitives(barIndex, converters, indicatorList);
    }

    private void recalculatePrimitives(int barIndex, Collection<PriceAxisConverter> converters, List<I> indicatorList) {
        ChartData<?> data = chartModel.getData();
        // Primitive scanning starts no earlier than the first visible bar; for example barIndex 0
        // with start index 100 scans bars 100 through the last visible bar.
        int startIndex = Math.max(barIndex, data.getStartIndex());
        int endIndex = data.getStartIndex() + data.getVisibleIndexesCount() - 1;
        Collection<IGraphicPrimitive> primitives = new ArrayList<>();
        for (I indicator : indicatorList) {
            // Only visible StudyIndicator controllers add primitives; their model is cast to
            // TunableIndicatorModel to get the subscription used as the lookup key.
            if (!indicator.isVisible() || !(indicator instanceof StudyIndicator)) {
                continue;
            }
            Collection<IGraphicPrimitive> indicatorPrimitives = indicator.getData().getPrimitives(((TunableIndicatorModel) indicator.getModel()).getIndicatorSubscription());
            if (indicatorPrimitives != null) {
                primitives.addAll(indicatorPrimitives);
            }
        }
        // Every collected converter is widened by the primitives' range over the visible bars;
        // with no primitives the converters are left as indicators and drawings set them.
        if (!primitives.isEmpty()) {
            for (PriceAxisConverter converter : converters) {
                PrimitiveUtils.updateConverterWithPrimitivesRange(startIndex, endIndex, converter, primitives);
            }
        }
    }

    /**
     * Recalculates all drawings.
     */
    protected void recalculateDrawings(Collection<PriceAxisConverter> converters, I subgraphOwner) {
        ChartData<?> data = chartModel.getData();
        int startIndex = data.getStartIndex();
        int visibleCount = data.getVisibleIndexesCount();

        // Needs a non-negative start, a last visible bar inside the loaded candles, and at least
        // one visible bar; for example start 10, 20 visible and 25 candles gives last index 29,
        // which is at least 25, so it returns.
        if (startIndex < 0 || startIndex + visibleCount - 1 >= data.getTotalCandlesCount() || visibleCount == 0) {
            // it makes sense only when we have some candles displayed
            return;
        }
        // Only the subgraph owner's drawings whose type is listed in the chart settings can widen
        // the axis.
        Collection<DrawingType> drawingsToAdjust = getDrawingsToAdjust();
        // list of drawings to process
        List<D> drawingsList = subgraphOwner.getDrawings().getDrawingsList().stream()
                .filter(d -> drawingsToAdjust.contains(d.getType()))
                .collect(Collectors.toList());

        if (drawingsList.isEmpty()) {
            // nothing to process
            return;
        }
        // pixel to time converter of the subgraph
        TimeAxisConverter timeConverter = getTimeAxisConverter();
        // time range to process
        long timeStart = timeConverter.convertPixelsToTime(timeConverter.convertBarStartToPixels(0));
        long timeEnd = timeConverter.convertPixelsToTime(timeConverter.convertBarEndToPixels(visibleCount - 1));

        // queue of drawings to process
        Queue<D> drawingsToProcess = new LinkedList<>(drawingsList);
        // A drawing that widens a converter goes back in the queue and is tested against the new
        // bounds; the loop ends once no drawing widens any converter further.
        while (!drawingsToProcess.isEmpty()) {
            // poll drawing
            D drawing = drawingsToProcess.poll();
            // if it's visible ...
            if (drawing.getModel().isVisibleForTimeInterval(timeStart, timeEnd)) {
                // ... then indicator is visible as well so there's no need to check if it's visible or not
                I indicator = findIndicator(drawing);

                for (PriceAxisConverter converter : converters) { // all axis converters
                    // Bounds are computed for each converter separately, because indicators may
                    // use different price axes.
                    PriceAxisBounds bounds = new DrawingPriceBounds<>( //
                            drawing, //
                            timeConverter, //
                            converter, //
                            indicator //
                    );
                    double visMin = bounds.getMinValue();
                    double visMax = bounds.getMaxValue();

                    PriceAxisConverterModel converterModel = converter.getModel();
                    // A bound counts only if it is not NaN and lies outside the converter's
                    // current visible range.
                    boolean extremumsUpdated = (!Double.isNaN(visMin) && visMin < converterModel.getVisibleMinimum()) ||
                            (!Double.isNaN(visMax) && visMax > converterModel.getVisibleMaximum());
                    // The half-pixel check needs both bounds set, since it converts both to
                    // pixels.
                    if (extremumsUpdated && !Double.isNaN(visMin) && !Double.isNaN(visMax)) {
                        // Potentially the change of converter extremums will affect the drawing's state.
                        // So, we should take care of potential drawings that were hidden before but
                        // could become visible after axis converter extremums update.
                        // Generally, the current drawing should be checked again.
                        // But! let's make a small optimization and omit drawing that didn't pass the test step above
                        // and those, that even after reflecting the price updated remain invisible.

                        // drawing upper and lower bounds in pixels calculated taking into
                        // account new and previous PriceAxisState
                        double topBorder = converter.convertPriceToPixels(Math.max(visMax, converterModel.getVisibleMaximum()));
                        double bottomBorder = converter.convertPriceToPixels(Math.min(visMin, converterModel.getVisibleMinimum()));
                        double wasTopBorder = converter.convertPriceToPixels(converterModel.getVisibleMaximum());
                        double wasBottomBorder = converter.convertPriceToPixels(converterModel.getVisibleMinimum());
                        // if the visible height grows by less than half a pixel
                        if (bottomBorder - topBorder - (wasBottomBorder - wasTopBorder) < 0.5) {
                            // Moves on to the next converter without requeuing the drawing or
                            // changing this converter.
                            continue; // skip the update
                        }
                    }
                    // The drawing is queued before the converter changes, so it is checked again
                    // against the widened extremums.
                    if (extremumsUpdated) {
                        // let's check the drawing again for sure
                        drawingsToProcess.add(drawing);
                        // update converter state
                        converter.recalculateExtremums(bounds);
                    }
                }
            }
        }
    }

    protected void recalculateIndicators(int barIndex, Collection<PriceAxisConverter> converters,
                                         List<I> indicatorList, I subgraphOwner, boolean calcExtremums) {
        // The main converter's scale decides relative mode for every indicator, even one tied to
        // another converter.
        boolean isRelative = getPriceAxisConverter().getValueTransformer().isRelative();
        //cleaning axis before recalculation
        for (PriceAxisConverter converter : converters) {
            // Resetting first means the later indicator, drawing and primitive passes only widen
            // from a clean state.
            converter.getModel().reset();
        }
        //recalculation
        for (I indicator : indicatorList) {
            if (indicator.isVisible()) {
                // if connected with axis of other indicator post-recalculation
                // of other indicators is required
                PriceAxisConverter priceConverter = subgraphOwner.getIndicatorPriceAxisConverter(indicator,
                        getPriceAxisConverter());
                indicator.recalculateFrom(barIndex, calcExtremums, isRelative, priceConverter);
            }
        }

        // Reference prices are aligned only in relative mode and only when there are at least two
        // indicators to align.
        if (isRelative && indicatorList.size() > 1) {
            syncReferencePrices(indicatorList);
        }

        // This pass covers every indicator, visible or not, folding its extremums and reference
        // price into its converter.
        for (I indicator : indicatorList) {
            // post-recalculation
            PriceAxisConverter priceConverter = subgraphOwner.getIndicatorPriceAxisConverter(indicator,
                    getPriceAxisConverter());
            priceConverter.recalculateExtremums(indicator);
            //set reference price for axis
            priceConverter.setReferencePrice(indicator);
        }
    }

    private void syncReferencePrices(Collection<I> indicatorList) {
        // The first visible indicator with a finite reference price is chosen, and that value is
        // given to every indicator in the list, including invisible ones; when none qualifies,
        // nothing changes.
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
        // The set removes duplicates, so a converter shared by several indicators is reset and
        // finished only once; 3 is just the starting capacity.
        Collection<PriceAxisConverter> converters = new HashSet<>(3);
        for (I indicator : indicators.getControllers()) {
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

    /**
     * @return true if there is at least one visible indicators
     */
    public boolean hasVisibleIndicators() {
        // Returns at the first visible indicator; with no indicators the result is false.
        for (I indicator : indicators.getControllers()) {
            if (indicator.isVisible()) {
                return true;
            }
        }
        return false;
    }

    public int calcNumberOfVisibleIndicators() {
        int result = 0;
        // Counts visible controllers only; with no indicators the result is 0.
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
        // Returns the formatter held in the converters-and-models bundle.
        return getConvertersAndModels().getPriceFormatter();
    }

    /**
     * Force resets all calculation for all indicators, all axes and all converters.
     */
    protected void recalculateGlobal() {
        // Converters are recalculated first, then everything is recomputed from bar 0 with
        // extremums.
        recalculateConverters();
        recalculateFrom(0, true);
    }

    protected void repaintDatabox() {
        // Fires a CROSSHAIR event on the cursor data so its listeners refresh the data box.
        chartModel.getData().getCursorData().fireModelChanged(CursorData.CursorEvent.CROSSHAIR);
    }

    public void addDrawingListener(DrawingListener listener) {
        // Only the controllers that exist now get the listener; controllers built later by
        // recreateIndicators get only this controller as a drawing listener.
        indicators.getControllers().forEach(indicator -> indicator.getDrawings().addDrawingListener(listener));
    }

    public void removeDrawingListener(DrawingListener listener) {
        // Detaches the listener from every current controller's drawings.
        indicators.getControllers().forEach(indicator -> indicator.getDrawings().removeDrawingListener(listener));
    }

    public AxisConvertersAndModels getConvertersAndModels() {
        return convertersAndModels;
    }

    public PaintersFactory<D, DS, I> getPaintersFactory() {
        return paintersFactory;
    }
}
