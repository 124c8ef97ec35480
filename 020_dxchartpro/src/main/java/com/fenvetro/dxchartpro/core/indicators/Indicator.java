/*
 * Base for chart indicators, built on a price-axis regulator over the chart data and tied to one
 * model and one drawings collection. Its painting of drawings runs two passes over the same list,
 * and a drawing REPAINT event is turned into an IndicatorEvent.REPAINT fired through the model.
 * The model also serves as the drawing-models source, because IndicatorModel implements
 * DrawingModels. Subclasses supply the indicator's own paint, overlap flag and listener removal.
 */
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

public abstract class Indicator<M extends IndicatorModel, D extends Drawing<?>, DS extends InternalDrawings<D, ?>>
        extends PriceAxisRegulator
        implements PriceAxisOwner, PriceAxisBubblesProducer, DrawingsController, ModelListener<DrawingEvent> {

    /**
     * This may be null. paintDrawingsExcept then paints nothing, but getDrawings still returns the
     * null.
     */
    private final DS drawings;

    protected final M model;

    public Indicator(M indicatorModel, ChartData<?> dataManager, DS drawings) {
        super(dataManager);
        this.model = indicatorModel;
        this.drawings = drawings;
    }

    public abstract void paint(ChartCanvas g, TimeAxisConverter timeConverter, PriceAxisConverter priceAxisConverter);

    public abstract boolean isOverlapped();

    public abstract void removeListeners();

    /**
     * Every visible drawing other than except gets its highlight painted first, and only then are
     * the drawing bodies painted, so no body is covered by a later highlight. The skip compares by
     * identity, not equals, and a null except skips nothing. The inherited data field is what each
     * drawing paints against.
     */
    public void paintDrawingsExcept(ChartCanvas g, DrawingInfo info, DrawingSettings drawingSettings, Drawing<?> except) {
        if (drawings != null) {
            drawings.getDrawingsList().stream()
                    .filter(d -> d != except && d.isVisible(drawingSettings))
                    .forEach(d -> d.paintHighlight(g, data, info));
            drawings.getDrawingsList().stream()
                    .filter(d -> d != except && d.isVisible(drawingSettings))
                    .forEach(d -> d.paint(g, data, info));
        }
    }

    @Override
    public DS getDrawings() {
        return drawings;
    }

    /**
     * The base version returns the same list unchanged, so painting order is simply list order
     * unless a subclass overrides this.
     */
    public List<? extends Indicator<?, ?, ?>> sortInPaintingOrder(List<? extends Indicator<?, ?, ?>> indicators) {
        return indicators;
    }

    /**
     * Recreating drawings amounts to a model-level REPAINT, so anything listening to the indicator
     * model redraws.
     */
    @Override
    public void onRecreateDrawings() {
        model.notifyListeners(IndicatorEvent.REPAINT);
    }

    public M getModel() {
        return model;
    }

    @Override
    public int getBubblesPriority() {
        return 0;
    }

    @Override
    public DrawingModels getDrawingModels() {
        return model;
    }

    /**
     * Events other than REPAINT are ignored here.
     */
    @Override
    public void onModelChange(DrawingEvent event) {
        if (event == DrawingEvent.REPAINT) {
            onRecreateDrawings();
        }
    }
}
