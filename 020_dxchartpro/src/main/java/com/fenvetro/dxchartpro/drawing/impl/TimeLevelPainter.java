/*
 * Paints a vertical line at one stored time, running from the top of the canvas down the full
 * pixel height of the price axis. setPoint keeps only the time and ignores the price. paint draws
 * nothing for a negative time or a negative x coordinate. Descriptions give the localized name,
 * with the formatted date added in the full form. Sorting puts later times first.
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
    public void setPoint(int index, long time, double price) {
        super.setPoint(index, time, price);
        // Only the time is stored; the price argument is passed to the base class and not used
        // here.
        model.setTime(time);
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();

        long time = model.getTime();
        // A negative stored time draws nothing.
        if (time < 0) {
            return;
        }

        int x = ChartConverter.convertTimeToPixels(time, timeAxisConverter);
        // A negative pixel position draws nothing.
        if (x >= 0) {
            LineStyle lineStyle = model.getLineStyle();
            g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
            g.setColor(model.getColor());
            // The line runs from y 0 to the price axis pixel count, covering the pane's whole
            // height.
            g.drawLine(x, 0, x, priceAxisConverter.getModel().getPixelsAmount());
        }
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        if (fullName) {
            String formattedDate = new SimpleDateFormat(dateTimePattern).format(new Date(model.getTime()));
            return L10N.getMessage(DrawingPaintersMessageBundle.TIME_LEVEL_AT, formattedDate);
        }
        return L10N.getMessage(DrawingPaintersMessageBundle.TIME_LEVEL);
    }

    @Override
    public int compareTo(TimeLevelPainter other) {
        // Compares in reverse, so later times sort first. For example, with this time 100 and the
        // other 200, the result is 1 and this painter sorts after the other.
        return Long.valueOf(other.model.getTime()).compareTo(model.getTime());
    }
}
