/*
 * Draws one horizontal line at the model's price across the width of the visible candles, with an
 * optional description label placed left, centered or right just above it. The price reaches the
 * model through setPoint with index 0, and paint reads it back on each call, drawing nothing while
 * it is NaN. getDescription adds the formatted price to the full name, and compareTo sorts
 * painters from highest price to lowest.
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

public class PriceLevelPainter extends CommonDrawingPainter<PriceLevelModel, PriceLevelPainter> {

    public PriceLevelPainter(PriceLevelModel model) {
        super(model, 1);
    }

    @Override
    public void setPoint(int i, long time, double price) {
        // The superclass handles the point first; only index 0 then sets the model price, and any
        // other index throws after that call has already run.
        super.setPoint(i, time, price);
        if (i == 0) {
            model.setPrice(price);
        } else {
            throw new IllegalStateException("Unexpected point index: " + i);
        }
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        double price = model.getPrice();
        if (Double.isNaN(price)) {
            return;
        }
        LineStyle lineStyle = model.getLineStyle();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.setColor(model.getColor());

        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();

        int y = ChartConverter.convertPriceToPixels(price, priceAxisConverter, drawingInfo.getReferencePriceProvider());
        int startX = 0;
        // The line runs from the left edge to the end of the visible candles; for example, 100
        // candles at a step of 8.5 pixels give endX 850.
        int endX = (int) (data.getVisibleCandles().getCount() * timeAxisConverter.getStep());

        if (ChartConverter.isValidInteger(y)) {
            g.drawLine(startX, y, endX, y);
        }

        if (model.isDescriptionEnabled()) {
            int lineWidth = lineStyle.getWidth();
            // The measured width lets the centered and right placements keep the label within the
            // line's span.
            int textWidth = CommonPainterUtils.getTextWidth(
                model.getDescription(), 
                g.getFont().toString(), 
                0, 
                g.getFont().getSize()
            );

            int labelX;
            if (model.getDescriptionPosition() == PriceLineDescriptionPosition.LEFT) {
                labelX = startX;
            } else if (model.getDescriptionPosition() == PriceLineDescriptionPosition.CENTER) {
                // Centering splits the leftover space: endX 850 and a 50-pixel label give labelX
                // 400.
                labelX = (endX - startX - textWidth) / 2;
            } else { // Right side
                // Any position other than LEFT or CENTER, null included, ends the label at endX.
                labelX = endX - textWidth;
            }
            
            // The baseline sits 4 pixels plus the line width above the line, so y 200 with width 2
            // gives 194 and the text clears the stroke.
            g.drawString(model.getDescription(), labelX, y - 4 - lineWidth);
        }
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        return fullName ?
            L10N.getMessage(
                DrawingPaintersMessageBundle.PRICE_LEVEL_AT, new Object[]{priceFormatter.format(model.getPrice())}
            ) :
            L10N.getMessage(DrawingPaintersMessageBundle.PRICE_LEVEL);
    }

    @Override
    public int compareTo(PriceLevelPainter o) {
        // The arguments are swapped, so a higher price sorts first: with this at 10 and o at 20
        // the result is 1, placing this one after.
        return Double.compare(o.model.getPrice(), model.getPrice());
    }
}
