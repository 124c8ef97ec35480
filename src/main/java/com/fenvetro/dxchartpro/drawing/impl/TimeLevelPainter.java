/*
 * Paints a one-point drawing as a vertical line at a stored time, spanning the full height of the
 * price axis. setPoint writes the time into the model, paint reads it back, getDescription formats
 * it, and compareTo orders painters by it.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.TimeLevelModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeLevelPainter extends CommonDrawingPainter<TimeLevelModel, TimeLevelPainter> {

    public TimeLevelPainter(TimeLevelModel model) {
        super(model, 1);
    }

    @Override
    public void setPoint(int index, long timestamp, double price) {
        // The base class receives the point before the index is checked, so a bad index still
        // reaches it before the exception is thrown.
        super.setPoint(index, timestamp, price);
        // Only index 0 is accepted, matching the single point passed to the base constructor.
        if (index != 0) {
            throw new IllegalStateException("Unexpected point index: " + index);
        }
        model.setTime(timestamp);
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        long time = model.getTime();
        // Negative times are skipped and nothing is drawn.
        if (time < 0) {
            return;
        }
        int x = ChartConverter.convertTimeToPixels(time, timeConverter);
        // The line is drawn only when the time maps to a non-negative pixel column.
        if (x >= 0) {
            LineStyle lineStyle = model.getLineStyle();
            g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
            g.setColor(model.getColor());
            // The line runs from y = 0 down to the price axis pixel count, covering the whole pane
            // height.
            g.drawLine(x, 0, x, priceConverter.getModel().getPixelsAmount());
        }
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        if (fullName) {
            // A new formatter is built on every call from the given pattern, and the model time is
            // read as epoch milliseconds by Date.
            String formattedDate = new SimpleDateFormat(dateTimePattern).format(new Date(model.getTime()));
            return L10N.getMessage(DrawingPaintersMessageBundle.TIME_LEVEL_AT, formattedDate);
        } else {
            return L10N.getMessage(DrawingPaintersMessageBundle.TIME_LEVEL);
        }
    }

    @Override
    public int compareTo(TimeLevelPainter o) {
        // The operands are swapped, so painters sort by descending time; a painter at 200 comes
        // before one at 100.
        return Long.compare(o.model.getTime(), model.getTime());
    }
}
