/*
 * Adapts a trading painter for an order or trade line to the Swing drawing framework. Painting is
 * forwarded to the painter. Hit testing compares only the vertical distance from the model's
 * price, and mouse dragging has no effect. For AbstractTradingAction models the menu icon is drawn
 * from the trading symbol.
 */
package com.fenvetro.dxchartpro.trading.swing.drawing;

import com.fenvetro.dxchartpro.api.trading.dataModel.AbstractTradingAction;
import com.fenvetro.dxchartpro.api.trading.dataModel.Trading;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.chart.settings.DrawingSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawing;
import com.fenvetro.dxchartpro.swing.tools.SwingCanvas;
import com.fenvetro.dxchartpro.trading.drawing.TradingDrawingModel;
import com.fenvetro.dxchartpro.trading.drawing.impl.AbstractTradingPainter;
import com.fenvetro.dxchartpro.trading.drawing.impl.ChartTradingStrategyHelper;

import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class TradingSwingDrawing<T extends Trading,
		M extends TradingDrawingModel<T>, P extends AbstractTradingPainter<T, M, P>> extends SwingDrawing<M, P> {

	public TradingSwingDrawing(P delegate) {
		super(delegate);
	}

	public void paintActive(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
		// Active painting passes the time and price converters separately, while faded painting
		// passes the whole DrawingInfo.
		delegate.paintActive(g, data, drawingInfo.getTimeAxisConverter(), drawingInfo.getPriceAxisConverter());
	}

	public void paintFaded(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
		delegate.paintFaded(g, data, drawingInfo);
	}

	/**
	 * Left empty, so dragging by mouse never changes the model.
	 */
	@Override
	public void dragByMouse(Point startPoint, Point endPoint, M initialModel, TimeAxisConverter timeAxisConverter,
	                        PriceAxisConverter priceAxisConverter, ReferencePriceProvider refPriceProvider) {

	}

	public boolean isPointOver(int x, int y, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
							   ReferencePriceProvider referencePriceProvider) {
		// x is ignored, so the line counts as hit anywhere across its width within 5 pixels
		// vertically.
		return isPointOver(y, priceAxisConverter, 5);
	}

	public boolean isPointOver(int y, PriceAxisConverter priceConverter, int distance) {
		double price = getModel().getPrice();
		// A NaN price has no position on the axis, so it never counts as a hit.
		if (Double.isNaN(price)) {
			return false;
		}
		// The price goes through the axis value transformer against the reference price before
		// pixel conversion, so it follows the axis's current scaling; the (int) cast truncates.
		final int drawingY = (int) priceConverter.convertPriceToPixels(
				priceConverter.getValueTransformer().getTransformedValue(price, priceConverter.getReferencePrice()));
		// The test is strict: with drawingY 100 and distance 5, y from 96 to 104 hits, while 95
		// and 105 miss.
		return Math.abs(drawingY - y) < distance;
	}

	public boolean isVisible(DrawingSettings drawingSettings) {
		// Null settings mean visible; otherwise the drawing is hidden when hide-all-orders is on.
		return drawingSettings == null || !drawingSettings.getHideAllOrders();
	}

	@Override
	public Icon getIcon() {
		final T trading = getModel().getTrading();
		// Other trading kinds fall back to the default SwingDrawing icon.
		if (!(trading instanceof AbstractTradingAction)) {
			return super.getIcon();
		}
		BufferedImage img = new BufferedImage(11, 16, BufferedImage.TYPE_INT_ARGB_PRE);
		ChartCanvas canvas = new SwingCanvas(img.getGraphics(), img.getWidth(), img.getHeight());
		// The action's symbol is drawn in its NORMAL state into the small offscreen image, which
		// is then wrapped as the icon.
		ChartTradingStrategyHelper.drawSymbol(canvas, -3, 7, (AbstractTradingAction) trading, ChartTradingStrategyHelper.State.NORMAL);
		return new ImageIcon(img);
	}
}
