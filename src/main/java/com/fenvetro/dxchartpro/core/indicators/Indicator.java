package com.fenvetro.dxchartpro.core.indicators;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.chart.settings.DrawingSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.common.DrawingModels;
import com.fenvetro.dxchartpro.drawing.common.DrawingsController;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisBubblesProducer;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisOwner;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisRegulator;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import java.util.List;
import java.util.function.Predicate;

/**
 * This is base class for all indicators.
 */
public abstract class Indicator<M extends IndicatorModel, D extends Drawing<?>, DS extends InternalDrawings<D, ?>>
    extends PriceAxisRegulator
    implements PriceAxisOwner, PriceAxisBubblesProducer, DrawingsController, ModelListener<DrawingEvent> {

    /**
     * May be null, in which case paintDrawingsExcept paints nothing.
     */
    private final DS drawings;

    protected final M model;

    public Indicator(M model, ChartData<?> data, DS drawings) {
        super(data);
        this.model = model;
        this.drawings = drawings;
    }

    /**
     * Paints indicator
     * @param g canvas where should be painted
     * @param xc time converter
     * @param yc price converter
     */
    public abstract void paint(ChartCanvas g, TimeAxisConverter xc, PriceAxisConverter yc);

    /**
     * @return true if indicator is painted over candles
     *         false if indicator is painted below candles
     */
    public abstract boolean isOverlapped();

    /**
     * Use this method in Drawing classes removeListener if needed
     */
    public abstract void removeListeners();

    /**
     * Paints drawings
     * @param g canvas where should be painted
     * @param dp common parameters for drawing like time and price converters, visible indices, etc.
     * @param ds common settings
     * @param f is predicate to determine which drawings are painted
     */
    public void paintDrawingsExcept(ChartCanvas g, DrawingInfo dp, DrawingSettings ds,
                                    Predicate<Drawing<?>> f)
    {
        // Each list is streamed twice so that every highlight is painted before any drawing body.
        // This keeps one drawing's highlight from covering another drawing.
        if (drawings != null) {
            // The order of painting highlights and drawings is essential
            // First we must paint all drawings' highlights and only after that we paint other drawings.
            drawings.getDrawingsList().stream()
                .filter(drawing -> f.test(drawing) && drawing.isVisible(ds))
                .forEach(drawing -> drawing.paintHighlight(g, data, dp));

            // Uses the same filter as the highlight pass, so highlights and bodies are drawn for
            // the same set of drawings.
            drawings.getDrawingsList().stream()
                .filter(drawing -> f.test(drawing) && drawing.isVisible(ds))
                .forEach(drawing -> drawing.paint(g, data, dp));
        }
    }

    @Override
    public DS getDrawings() {
        return drawings;
    }

    /**
     * Subclasses may reorder; this default returns the given list itself, not a copy.
     */
    public List<? extends Indicator<?, ?, ?>> sortInPaintingOrder(List<? extends Indicator<?, ?, ?>> settings) {
        // default implementation does nothing
        return settings;
    }

    /**
     * Called when DrawingsController doesn't have drawings for its model and creates them.
     */
    @Override
    public void onRecreateDrawings() {
        // A REPAINT event on the model is how recreated drawings get painted.
        model.notifyListeners(IndicatorEvent.REPAINT);
    }

    @Override
    public int getBubblesPriority() {
        // Zero is the base priority; subclasses override it to change how their bubbles rank.
        return 0;
    }

    @Override
    public DrawingModels getDrawingModels() {
        // The indicator model stores this indicator's drawing models.
        return model;
    }

    @Override
    public void onModelChange(DrawingEvent event) {
        // Only DrawingEvent.REPAINT triggers the recreate path; other drawing events are ignored
        // here.
        if (event == DrawingEvent.REPAINT) {
            onRecreateDrawings();
        }
    }

    @Override
    public boolean isVisible() {
        return super.isVisible();
    }

    public M getModel() {
        return model;
    }
}
