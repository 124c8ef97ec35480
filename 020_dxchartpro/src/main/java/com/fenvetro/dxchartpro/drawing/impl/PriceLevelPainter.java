/*
 * Draws a horizontal line at one price across the visible candles, with an optional text label
 * above it placed left, center or right. setPoint keeps only the price in the model, paint reads
 * it back together with the line style and label settings, and compareTo orders levels from
 * highest price to lowest.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.PriceLevelModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.statemodel.PriceLineDescriptionPosition;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

/**
 * Painter for the price level.
 */
public class PriceLevelPainter extends CommonDrawingPainter<PriceLevelModel, PriceLevelPainter> {
    public PriceLevelPainter(PriceLevelModel model) {
        super(model, 1);
    }

    @Override
    public void setPoint(int index, long time, double value) {
        // Only the price reaches the model; the time goes to the base class alone.
        super.setPoint(index, time, value);
        model.setPrice(value);
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {

        double level = getModel().getPrice();
        // A NaN price draws nothing, not even the label.
        if (Double.isNaN(level))
            return;

        LineStyle lineStyle = getModel().getLineStyle();

        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.setColor(getModel().getColor());

        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();

        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        int y = ChartConverter.convertPriceToPixels(level, priceAxisConverter, drawingInfo.getReferencePriceProvider());
        int xMin = 0;
        // The line spans the visible candles: count times the pixel step per candle, truncated, so
        // 80 candles at step 10 end at x 800.
        int xMax = (int) (data.getVisibleCandles().getCount() * timeAxisConverter.getStep());
        if (ChartConverter.isValidInteger(y)) {
            g.drawLine(xMin, y, xMax, y);
        }
        if (getModel().isDescriptionEnabled()) {
            int lineWidth = lineStyle.getWidth();
            String description = getModel().getDescription();
            int textWidth = CommonPainterUtils.getTextWidth(description, g.getFont().toString(), 0, g.getFont().getSize());

            int xShift;
            // LEFT starts the text at 0, CENTER centers it in the line span, any other position
            // right-aligns it; with xMax 800 and text 100 wide these give 0, 350 and 700.
            if (getModel().getDescriptionPosition() == PriceLineDescriptionPosition.LEFT) {
                xShift = 0;
            } else if (getModel().getDescriptionPosition() == PriceLineDescriptionPosition.CENTER) {
                xShift = (xMax - xMin - textWidth) / 2;
            } else {
                xShift = xMax - textWidth;
            }
            // The baseline sits 4 pixels plus the line width above the line, so wider strokes push
            // the label higher.
            g.drawString(getModel().getDescription(), xShift, y - 4 - lineWidth);
        }
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        if (fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.PRICE_LEVEL_AT,
                    new Object[]{priceFormatter.format(model.getPrice())});
        } else {
            return L10N.getMessage(DrawingPaintersMessageBundle.PRICE_LEVEL);
        }
    }

    @Override
    public int compareTo(PriceLevelPainter o) {
        // The arguments are swapped, so a higher price sorts first.
        return Double.compare(o.model.getPrice(), model.getPrice());
    }
}
