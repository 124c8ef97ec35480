/*
 * Adapts a shared drawing painter for the Swing chart: nearly every call is passed to the delegate
 * painter, which holds the model and does the painting, the vertex updates and the ordering. On
 * top of that, this base class adds what the Swing layer needs. It computes vertical borders from
 * the model's prices through the price axis converter, and it provides static helpers that draw
 * and hit-test square vertex handles. It also keeps a slot for a tuning spinner factory. Mouse
 * drops are ignored here.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.impl.CommonDrawingPainter;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.awt.Point;
import java.awt.geom.Rectangle2D;

/**
 * Base class for AWT graphic model painting.
 *
 */
public abstract class SwingDrawing<M extends DrawingModel, D extends CommonDrawingPainter<M, D>>
        implements ActivatableDrawing<M>, Comparable<SwingDrawing<M, D>>, BorderedDrawing
{
    /**
     * Default side, in pixels, of the square handle drawn at an active vertex. Pass the same size
     * to drawActivePoint and isOverActivePoint so the drawn square and the hit area match.
     */
    public static final int ACTIVE_POINT_SIZE = 8;

    /**
     * Painter that owns the model. It is set once in the constructor and used by every forwarding
     * method.
     */
    protected final D delegate;

    /**
     * Stays null until setTuningSpinnerFactory is called; no method in this class reads it.
     */
    protected TuningSpinnerFactory tuningSplitterFactory;

    protected SwingDrawing(D delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getVertexCount() {
        return delegate.getVertexCount();
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        return delegate.getDescription(fullName, priceFormatter, dateTimePattern);
    }

    @Override
    public M getModel() {
        // Unchecked cast that relies on the delegate, typed with M, returning its M model.
        return (M) delegate.getModel();
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        delegate.paint(g, data, drawingInfo);
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data, DrawingInfo info) {
        delegate.paintActive(g, data, info);
    }

    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        delegate.paintHighlight(g, data, drawingInfo);
    }

    @Override
    public void setPoint(int index, long time, double price) {
        delegate.setPoint(index, time, price);
    }

    @Override
    public int compareTo(SwingDrawing<M, D> o) {
        // The order comes entirely from the delegates, so sorting Swing drawings sorts them the
        // way their painters compare.
        return delegate.compareTo(o.delegate);
    }

    /**
     * Does nothing in this base class, so a drop by mouse leaves the drawing unchanged.
     */
    @Override
    public void dropByMouse(Point startPoint,
        Point endPoint,
        M initialModel,
        TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter,
        ReferencePriceProvider referencePriceProvider)
    {
    }

    @Override
    public double getTopBorder(TimeAxisConverter timeAxis,
        PriceAxisConverter priceAxis,
        ReferencePriceProvider referencePriceProvider)
    {
        // Takes the highest model price, or 0 when the model has no prices, and maps it to a pixel
        // coordinate using the reference price provider.
        double maxPrice = getModel().getPrices().stream().max(Double::compare).orElse(0d);
        return ChartConverter.convertPriceToPixelsAsDouble(maxPrice, priceAxis, referencePriceProvider);
    }

    @Override
    public double getBottomBorder(TimeAxisConverter timeAxis,
        PriceAxisConverter priceAxis,
        ReferencePriceProvider referencePriceProvider)
    {
        // Works like the top border but uses the lowest price; an empty price list again maps
        // price 0.
        double minPrice = getModel().getPrices().stream().min(Double::compare).orElse(0d);
        return ChartConverter.convertPriceToPixelsAsDouble(minPrice, priceAxis, referencePriceProvider);
    }

    public static boolean isOverActivePoint(int xc, int yc, int size, int x, int y) {
        // Builds a square of side size centred on (xc, yc). Rectangle2D.contains includes the left
        // and top edges but not the right and bottom ones. With xc = 100 and size 8 the hit range
        // is 96 <= x < 104. An odd size such as 7 gives 97 <= x < 104, because size / 2 rounds
        // down.
        return new Rectangle2D.Double(xc - size / 2, yc - size / 2, size, size).contains(x, y);
    }

    public static void drawActivePoint(ChartCanvas g, int x, int y, int size) {
        // Uses the same centring as isOverActivePoint: with x = 100 and size 8, the filled square
        // starts at 96 and spans 8 pixels.
        int halfSize = size / 2;
        g.fillRect(x - halfSize, y - halfSize, size, size);
    }

    public void setTuningSpinnerFactory(TuningSpinnerFactory factory) {
        this.tuningSplitterFactory = factory;
    }
}
