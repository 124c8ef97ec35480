/*
 * Paints a price label for one point: a short vertical stem rising from the point's pixel
 * position, and above it a padded box with the formatted price inside. When the background is
 * enabled, paintHighlight also fills that box with a translucent color. paint and paintHighlight
 * each recompute the box from the current font and price text and store it in labelRectangle,
 * which getLabelRectangle returns. Each path sets the model's font size before measuring the text
 * and resets the canvas font before leaving.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartFontStyle;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.HighlighterModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.PriceLabelModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.awt.Rectangle;
import java.util.EnumSet;

public class PriceLabelPainter extends CommonDrawingPainter<PriceLabelModel, PriceLabelPainter> {
    /**
     * Gap between the stem top and the text, and also the padding around the text inside the box.
     */
    private static final int TEXT_MARGIN = 5;
    /**
     * Stem length in pixels, drawn upward from the anchor.
     */
    public static final int LINE_LENGTH = 10;
    /**
     * Box from the latest paint or paintHighlight call; null until one of them sets it.
     */
    private ChartRectangle labelRectangle;

    public PriceLabelPainter(PriceLabelModel model) {
        super(model, 1);
    }

    @Override
    public void setPoint(int number, long time, double price) {
        super.setPoint(number, time, price);
        if (number == 0) {
            DrawingPoint point = model.getPoint();
            point.setPrice(price);
            point.setTime(time);
        } else {
            throw new IllegalStateException("Unexpected point index: " + number);
        }
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        paintWithColor(g, drawingInfo, model.getBackground().getColor());
    }

    /**
     * Stem and box outline use backgroundColor, and the text uses the model color. Example: anchor
     * (200, 300) and text 40 by 12 give a stem up to y 290, a text box (180, 273, 40, 12) and a
     * label box (175, 268, 50, 22), whose bottom edge at 290 meets the stem top.
     */
    public void paintWithColor(ChartCanvas g, DrawingInfo drawingInfo, ChartColor backgroundColor) {
        LineStyle lineStyle = model.getLineStyle();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.setColor(backgroundColor);
        ChartPoint anchorPoint = getAnchorPoint(drawingInfo);
        int anchorX = ChartMath.roundToInt(anchorPoint.getX());
        int anchorY = ChartMath.roundToInt(anchorPoint.getY());
        g.drawLine(anchorX, anchorY, anchorX, anchorY - LINE_LENGTH);

        setAdjustedFont(g);
        String priceText = drawingInfo.getPriceFormatter().format(model.getPoint().getPrice());
        Rectangle textRectangle = calculateTextRectangle(priceText, g, drawingInfo);
        labelRectangle = calculateLabelRectangle(textRectangle);
        g.drawRect(labelRectangle.getX(), labelRectangle.getY(), labelRectangle.getWidth(), labelRectangle.getHeight());

        g.setColor(model.getColor());
        // The baseline sits half the font descent above the bottom of the text box.
        g.drawString(priceText, textRectangle.x,
            textRectangle.y + textRectangle.height - g.getFontMetrics().getDescent() / 2);
        g.resetToDefaultFont();
    }

    private Rectangle calculateTextRectangle(String priceText, ChartCanvas g, DrawingInfo drawingInfo) {
        double textWidth = g.getStringsWidth(priceText);
        double textHeight = g.getStringsHeight(priceText);
        ChartPoint anchorPoint = getAnchorPoint(drawingInfo);
        // Centers the text horizontally on the anchor and puts its bottom TEXT_MARGIN above the
        // stem top.
        int textRectangleX = ChartMath.roundToInt(anchorPoint.getX() - textWidth / 2);
        int textRectangleY = ChartMath.roundToInt(anchorPoint.getY() - textHeight - TEXT_MARGIN - LINE_LENGTH);
        return new Rectangle(textRectangleX, textRectangleY, ChartMath.roundToInt(textWidth),
            ChartMath.roundToInt(textHeight));
    }

    private static ChartRectangle calculateLabelRectangle(Rectangle rectangle) {
        // Pads the text box by TEXT_MARGIN on every side, so width and height each grow by 10.
        return new ChartRectangle(rectangle.x - TEXT_MARGIN, rectangle.y - TEXT_MARGIN,
            rectangle.width + 2 * TEXT_MARGIN, rectangle.height + 2 * TEXT_MARGIN);
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        HighlighterModel highlighterModel = model.getBackground();
        if (!highlighterModel.isEnabled()) {
            return;
        }

        // The font is set only to measure the text, and it is reset on both exits below.
        setAdjustedFont(g);
        String priceText = drawingInfo.getPriceFormatter().format(model.getPoint().getPrice());
        Rectangle textRectangle = calculateTextRectangle(priceText, g, drawingInfo);
        labelRectangle = calculateLabelRectangle(textRectangle);
        if (!CommonPainterUtils.isValidRectangle(labelRectangle)) {
            g.resetToDefaultFont();
            return;
        }
        g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), model.getLineStyle().getWidth());
        // A null highlighter color falls back to the model color; the highlighter alpha applies
        // either way.
        g.setColor(highlighterModel.getColor() != null ? highlighterModel.getColor() : model.getColor(),
            highlighterModel.getAlpha());
        g.fill(labelRectangle);
        g.resetToDefaultFont();
    }

    private void setAdjustedFont(ChartCanvas g) {
        // Passes the gap between the model size and the current font size; for example, model 14
        // and current 12 gives +2.
        g.adjustFont(model.getSize() - g.getFont().getSize(), EnumSet.of(ChartFontStyle.NORMAL));
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter formatter, String timePattern) {
        if (!fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.PRICE_LABEL);
        }
        // Uses the formatter passed in, not the one from DrawingInfo that painting uses.
        String priceStr = formatter.format(model.getPoint().getPrice());
        return L10N.getMessage(DrawingPaintersMessageBundle.PRICE_LABEL_AT, priceStr);
    }

    @Override
    public int compareTo(PriceLabelPainter other) {
        return POINT_COMPARATOR.compare(this.model.getPoint(), other.model.getPoint());
    }

    /**
     * Converts the point's time and price to pixels with the given converters; the instance
     * overload below takes them from DrawingInfo.
     */
    public static ChartPoint getAnchorPoint(PriceLabelModel model, TimeAxisConverter timeAxisConverter,
                                            PriceAxisConverter priceAxisConverter, ReferencePriceProvider priceProvider) {
        double x = ChartConverter.convertTimeToPixels(model.getPoint().getTime(), timeAxisConverter);
        double y = ChartConverter.convertPriceToPixels(model.getPoint().getPrice(), priceAxisConverter, priceProvider);
        return new ChartPoint(x, y);
    }

    public ChartPoint getAnchorPoint(DrawingInfo drawingInfo) {
        return getAnchorPoint(model, drawingInfo.getTimeAxisConverter(), drawingInfo.getPriceAxisConverter(),
            drawingInfo.getReferencePriceProvider());
    }

    public ChartRectangle getLabelRectangle() {
        return labelRectangle;
    }
}
