/*
 * Draws Fibonacci time ratios from two points: lines at x positions equal to a start value plus
 * multiples of the span between the two points. getLinesParameters measures that span and picks
 * the start from the ratio-start setting. Unless an extension is on, it also limits the vertical
 * extent to the band between the two points' y values. getLevelForLine turns each coefficient into
 * an x pixel.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.drawing.FibTimeRatiosModel;
import com.fenvetro.dxchartpro.drawing.settings.CalculationType;
import com.fenvetro.dxchartpro.drawing.settings.RatioStart;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FibTimeRatiosPainter extends BaseFibTimePainter<FibTimeRatiosModel, FibTimeRatiosPainter> {

    public FibTimeRatiosPainter(FibTimeRatiosModel model) {
        // Only two anchors are needed; the span between them sets the spacing.
        super(model, 2);
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimeFormat) {
        if (!fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_TIME_RATIOS);
        }
        String startPriceText = new SimpleDateFormat(dateTimeFormat).format(new Date(model.getFirstPoint().getTime()));
        String finishPriceText = new SimpleDateFormat(dateTimeFormat).format(new Date(model.getSecondPoint().getTime()));

        return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_TIME_RATIOS_OVER,
                new Object[] { startPriceText, finishPriceText });
    }

    @Override
    public double getLevelForLine(LineParameters lineParams, double coefficient, TimeAxisConverter timeConverter) {
        double tempValue = lineParams.getBaseValue() + coefficient * lineParams.getTrendDiff();
        // BARS sums are already pixels. Other types sum raw times, truncate the sum to long and
        // then convert it.
        return model.getCalculationType().getValue() == CalculationType.BARS ?
                tempValue :
                timeConverter.convertTimeToPixels((long) tempValue);
    }

    @Override
    public LineParameters getLinesParameters(int width, int height, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter) {
        LineParameters lineParams = new LineParameters();
        double priceStart = priceConverter.convertPriceToPixels(model.getFirstPoint().getPrice());
        double priceCenter = priceConverter.convertPriceToPixels(model.getSecondPoint().getPrice());

        double calcStart = getCalculationValue(model.getFirstPoint().getTime(), timeConverter);
        double calcCenter = getCalculationValue(model.getSecondPoint().getTime(), timeConverter);

        lineParams.setSegmentStartEdge(0);
        lineParams.setSegmentEndEdge(height);
        lineParams.setLevelStartEdge(0);
        lineParams.setLevelEndEdge(width);
        lineParams.setTrendDiff(calcCenter - calcStart);

        // Without extensions the lines cover only the y band between the two points, limited to
        // 0..height-1; each extension flag opens one end to the canvas edge.
        lineParams.setSegmentStart(model.isEndExtension() ? 0 : Math.max(0, Math.min(priceStart, priceCenter)));
        lineParams.setSegmentEnd(model.isStartExtension() ? height : Math.min(height - 1, Math.max(priceStart, priceCenter)));

        // Ratios count from the first point for BEGIN_POINT and from the second otherwise. Example
        // in BARS mode: first x 100, second x 160 and coefficient 2 give 220 or 280.
        lineParams.setBaseValue(
                model.getRatioStart().getValue() == RatioStart.BEGIN_POINT ?
                        calcStart :
                        calcCenter);

        return lineParams;
    }

    private double getCalculationValue(long time, TimeAxisConverter timeConverter) {
        // Must use the same unit choice as getLevelForLine, or levels would mix pixels and times.
        return model.getCalculationType().getValue() == CalculationType.BARS ?
                timeConverter.convertTimeToPixels(time) : time;
    }

}
