/*
 * Forwards painting, descriptions, point updates, model access and ordering to a
 * CommonDrawingPainter delegate that is fixed at construction, so a drawing's model is always its
 * painter's model. It also supplies default vertical borders taken from the model's prices, a drop
 * handler that does nothing, and static helpers that draw and hit-test square handles of side
 * ACTIVE_POINT_SIZE centred on a vertex. drawActivePoint and isOverActivePoint compute the same
 * square, so a drawn handle matches the area that counts as being over it.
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

import java.awt.Point;
import java.awt.geom.Rectangle2D;

import static com.fenvetro.dxchartpro.utils.ChartConverter.convertPriceToPixelsAsDouble;
import static com.fenvetro.dxchartpro.utils.ChartMath.roundToInt;

/**
 * Base abstract class for all swing drawings
 * Contains drawing model and drawing painter
 */
public abstract class SwingDrawing<M extends DrawingModel, D extends CommonDrawingPainter<M, D>>
	implements ActivatableDrawing<M>, Comparable<SwingDrawing<M, D>>, BorderedDrawing
{
	/**
	 * Side in pixels of a handle square; subclasses use half of it (4 px) as their hit tolerance.
	 */
	public static final int ACTIVE_POINT_SIZE = 8;

	/**
	 * The painter holds the model and does the work behind every forwarding method below.
	 */
	protected final D delegate;
	/**
	 * Null until setTuningSpinnerFactory is called.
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
	public String getDescription(boolean needTime, PriceFormatter priceFormatter, String dateTimePattern) {
		return delegate.getDescription(needTime, priceFormatter, dateTimePattern);
	}

	@Override
	public M getModel() {
		return delegate.getModel();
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
		// Drawings sort exactly as their painters sort.
		return delegate.compareTo(o.delegate);
	}

	@Override
	public void dropByMouse(Point dragFrom, Point dragTo, M initialModel,
		TimeAxisConverter tConverter, PriceAxisConverter pConverter, ReferencePriceProvider priceProvider) {}

	@Override
	public double getTopBorder(TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
		ReferencePriceProvider referencePriceProvider)
	{
		// A model with no prices falls back to price 0 instead of failing; the bottom border below
		// does the same.
		double maxPrice = getModel().getPrices().stream().max(Double::compare).orElse(0d);
		return convertPriceToPixelsAsDouble(maxPrice, priceAxisConverter, referencePriceProvider);
	}

	@Override
	public double getBottomBorder(TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
		ReferencePriceProvider referencePriceProvider)
	{
		double minPrice = getModel().getPrices().stream().min(Double::compare).orElse(0d);
		return convertPriceToPixelsAsDouble(minPrice, priceAxisConverter, referencePriceProvider);
	}

	public static boolean isOverActivePoint(int xc, int yc, int activePointSize, int xPos, int yPos) {
		// Rectangle2D.contains includes the left and top edges but not the right and bottom ones,
		// so xc=50 with size 8 matches 46 ≤ x < 54.
		return new Rectangle2D.Double(
			xc - activePointSize / 2,
			yc - activePointSize / 2,
			activePointSize, activePointSize).contains(xPos, yPos);
	}

	public static boolean isOverActivePoint(int xc1, int yc1, Point startPoint) {
		// Point's double coordinates are rounded to ints, then tested against a square of the
		// default handle size.
		return isOverActivePoint(
			xc1,
			yc1,
			ACTIVE_POINT_SIZE,
			roundToInt(startPoint.getX()),
			roundToInt(startPoint.getY())
		);
	}

	public static void drawActivePoint(ChartCanvas g, int xc, int yc, int activePointSize) {
		// Fills the same square that isOverActivePoint tests, at the same offset.
		g.fillRect(
			xc - activePointSize / 2,
			yc - activePointSize / 2,
			activePointSize,
			activePointSize
		);
	}

	public void setTuningSpinnerFactory(TuningSpinnerFactory tuningSplitterFactory) {
		this.tuningSplitterFactory = tuningSplitterFactory;
	}
}
