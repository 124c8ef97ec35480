/*
 * Price-axis bounds that leave pixel room for the high and low bubbles. The constructor snapshots
 * the owner's minimum and maximum and measures one bubble height in pixels. getMaxValue and
 * getMinValue check whether the snapshot equals the owner's current global extreme. When it does,
 * they move the price by the bubble height in pixel space and convert back to a price; otherwise
 * they defer to the base bounds.
 */
package com.fenvetro.dxchartpro.swing.subgraph;

import com.fenvetro.dxchartpro.core.indicators.Indicator;
import com.fenvetro.dxchartpro.core.indicators.plot.bubble.ChartBubbleSettings;
import com.fenvetro.dxchartpro.drawing.impl.CommonPainterUtils;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.subgraph.BasePriceAxisBounds;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.util.ChartBubbleUtils;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.awt.Font;
import java.awt.geom.Rectangle2D;

/**
 * The work of HighLowBubblesBounds consists in taking into account the height of highest and lowest balloons (they align to High and
 * Low prices of a day and occupy some vertical pixel space) and recalculates pixels used for
 * maximum price and minimal price by increasing / decreasing respectively.
 */
class HighLowBubblesBounds<I extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>> extends BasePriceAxisBounds {

	private final I owner;
	/**
	 * Height of one bubble in whole pixels, computed once in the constructor.
	 */
	private final int bubbleHeight;
	/**
	 * These min and max values are snapshots from construction; later changes to the owner's
	 * values are not seen by this instance.
	 */
	private final double minValue;
	private final double maxValue;

	public HighLowBubblesBounds(PriceAxisConverter priceConverter, I owner) {
		super(priceConverter, owner);
		this.owner = owner;
		minValue = owner.getMinValue();
		maxValue = owner.getMaxValue();
		bubbleHeight = calculateBubbleHeight();
	}

	/**
	 * Measures the localized high-bubble label in a plain default-family font at the default
	 * bubble font size, then adds the text indentation above and below. Example: text height 14.0
	 * and indentation 3 give round(14.0 + 6) = 20 pixels.
	 */
	private static int calculateBubbleHeight() {
		ChartBubbleSettings bubbleSettings = new ChartBubbleSettings();
		Font font = new Font(null, Font.PLAIN, bubbleSettings.getFontSize());
		Rectangle2D size = font.getStringBounds(L10N.getMessage(IndicatorsMessageBundle.HIGH_BUBBLE), CommonPainterUtils.FONT_RENDER_CONTEXT);
		return (int)Math.round(size.getHeight() + 2 * ChartBubbleUtils.getTextIndentationInBalloon());
	}

	@Override
	public double getMaxValue() {
		// This is exact double equality, so the bubble allowance is only added when the snapshot
		// still matches the global maximum.
		if (maxValue == owner.getGlobalMaximum()) {
			// The pixel value is an int, so the result snaps to a whole pixel before the offset is
			// applied.
			double maxPriceInPixels = convertPriceToPixels(maxValue);
			// Example: a maximum at y=40 with a bubble height of 20 gives y=20, which is converted
			// back to the price at that pixel.
			return convertPixelsToPrice(maxPriceInPixels - bubbleHeight);
		} else {
			return super.getMaxValue();
		}
	}

	@Override
	public double getMinValue() {
		if (minValue == owner.getGlobalMinimum()) {
			double minPriceInPixels = convertPriceToPixels(minValue);
			// This mirrors getMaxValue in the opposite direction: the bubble height is added to
			// the minimum's pixel position, e.g. y=300 becomes y=320.
			return convertPixelsToPrice(minPriceInPixels + bubbleHeight);
		} else {
			return super.getMinValue();
		}
	}

	/**
	 * Both helpers delegate to ChartConverter with the inherited priceConverter and priceProvider.
	 */
	private double convertPixelsToPrice(double pixels) {
		return ChartConverter.convertPixelsToPrice(pixels, priceConverter, priceProvider);
	}

	private int convertPriceToPixels(double price) {
		return ChartConverter.convertPriceToPixels(price, priceConverter, priceProvider);
	}
}
