package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.impl.CommonDrawingPainter;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.awt.Point;
import java.awt.geom.Rectangle2D;

/**
 * User drawing.
 */
public abstract class SwingDrawing<M extends DrawingModel, D extends CommonDrawingPainter<M, D>> implements ActivatableDrawing<M>, Comparable<SwingDrawing<M, D>>, BorderedDrawing {
    /**
     * The size of the active point.
     */
    public static final int ACTIVE_POINT_SIZE = 8;
    protected final D delegate;

    /**
     * Constructor.
     */
    protected SwingDrawing(D delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns count of vertexes of drawing.
     * @return count of vertexes of drawing.
     */
    @Override
    public int getVertexCount() {
        return delegate.getVertexCount();
    }

    /**
     * Returns description of drawing.
     *
     * @param fullName  is full name requested
     * @param priceFormatter instance of PriceFormatter
     * @return description of drawing.
     */
    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        return delegate.getDescription(fullName, priceFormatter, dateTimePattern);
    }

    @Override
    public M getModel() {
        return delegate.getModel();
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data,
        com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo)
    {
        delegate.paint(g, data, drawingInfo);
    }

    @Override
    public void paintActive(ChartCanvas g, ChartData<?> data,
        com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo)
    {
        delegate.paint(g, data, drawingInfo);
    }

    public void paintHighlight(ChartCanvas g, ChartData<?> data, com.fenvetro.dxchartpro.base.DrawingInfo drawingInfo) {
        delegate.paintHighlight(g, data, drawingInfo);
    }

    /**
     * Called when the drawing is dropped by mouse; does nothing by default.
     * @param startPoint initial mouse position.
     * @param endPoint current mouse position.
     * @param initialModel drawing model before move.
     * @param timeAxisConverter time axis converter.
     * @param priceAxisConverter price axis converter.
     * @param refPriceProvider reference price provider.
     */
    @Override
    public void dropByMouse(Point startPoint, Point endPoint, M initialModel, TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter, ReferencePriceProvider refPriceProvider)
    {
    }

    /**
     * Establishes specified point of the drawing.
     * @param pointIndex index of the point to set.
     * @param time point time.
     * @param price point value.
     */
    @Override
    public void setPoint(int pointIndex, long time, double price) {
        delegate.setPoint(pointIndex, time, price);
    }

    /**
     * Returns is drawing should be placed on top of <code>o</code>.
     *
     * @param o other drawing to compare.
     * @return is drawing should be placed on top of <code>o</code>.
     */
    @Override
    public int compareTo(SwingDrawing<M, D> o) {
        return delegate.compareTo(o.delegate);
    }

    /**
     * Returns pixel coordinate of the topmost price of the drawing.
     * @return pixel coordinate of the topmost price of the drawing.
     */
    @Override
    public double getTopBorder(TimeAxisConverter timeAxis, PriceAxisConverter priceAxis,
        ReferencePriceProvider referencePriceProvider)
    {
        // With no prices, both borders fall back to a price of 0.0. This maximum price maps to the
        // top pixel because pixel y grows downward.
        double maxPrice = getModel().getPrices().stream()
            .mapToDouble(Double::valueOf)
            .boxed().max(Double::compare)
            .orElse(0.0);
        return ChartConverter.convertPriceToPixelsAsDouble(maxPrice, priceAxis, referencePriceProvider);
    }

    /**
     * Returns pixel coordinate of the bottommost price of the drawing.
     * @return pixel coordinate of the bottommost price of the drawing.
     */
    @Override
    public double getBottomBorder(TimeAxisConverter timeAxis,
        PriceAxisConverter priceAxis, ReferencePriceProvider referencePriceProvider)
    {
        // The minimum price maps to the bottom pixel border.
        double minPrice = getModel().getPrices().stream()
            .mapToDouble(Double::valueOf)
            .boxed().min(Double::compare)
            .orElse(0.0);
        return ChartConverter.convertPriceToPixelsAsDouble(minPrice, priceAxis, referencePriceProvider);
    }

    /**
     * Returns true if point (x, y) lies inside the active point square centered at (xc, yc).
     * @param xc x coordinate of the active point center.
     * @param yc y coordinate of the active point center.
     * @param activePointSize active point size - length of side.
     * @param x x coordinate.
     * @param y y coordinate.
     * @return true if point is over the active point.
     */
    public static boolean isOverActivePoint(double xc, double yc, int activePointSize,
        double x, double y)
    {
        // The square is half-open, as Rectangle2D.contains is: the right and bottom edges are
        // excluded.
        return new Rectangle2D.Double(
            xc - activePointSize / 2.0, yc - activePointSize / 2.0, activePointSize, activePointSize
        ).contains(x, y);
    }

    public static boolean isOverActivePoint(double initialX, double initialY, Point startPoint) {
        return isOverActivePoint(initialX, initialY, ACTIVE_POINT_SIZE, startPoint.getX(), startPoint.getY());
    }

    /**
     * Draws active point as a filled square.
     * @param g chart canvas
     * @param x xCoordinate on pane.
     * @param y yCoordinate on pane.
     * @param activePointSize active point size - length of side.
     */
    public static void drawActivePoint(ChartCanvas g, double x, double y,
        int activePointSize)
    {
        drawActivePoint(g, ChartMath.roundToInt(x), ChartMath.roundToInt(y),
            activePointSize);
    }

    public static void drawActivePoint(ChartCanvas g, int x, int y, int activePointSize)
    {
        // Integer halving: for the size of 8, the square spans x - 4 through x + 3. An odd size
        // would leave the square off center.
        int halfSize = activePointSize / 2;
        g.fillRect(x - halfSize, y - halfSize, activePointSize, activePointSize);
    }

}
