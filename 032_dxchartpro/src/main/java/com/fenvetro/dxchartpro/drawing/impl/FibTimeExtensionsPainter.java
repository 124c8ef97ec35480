/*
 * Draws a three-point Fibonacci time extension: lines at x positions that repeat the
 * first-to-second time span from the third point, plus a line joining the second and third points.
 * setPoint stores the third point. getLinesParameters builds one LineParameters in which segments
 * run along the height and levels along the width, and getLevelForLine maps each coefficient to an
 * x pixel. The calculation type selects whether spans are measured in x pixels (BARS) or in raw
 * time values, and getCalculationValue and getLevelForLine must agree on that choice.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.FibTimeExtensionsModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.settings.CalculationType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.dxfeed.event.candle.CandleType;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Node which painting Fibonacci time extensions.
 */
public class FibTimeExtensionsPainter extends BaseFibTimePainter<FibTimeExtensionsModel, FibTimeExtensionsPainter> {
    public FibTimeExtensionsPainter(FibTimeExtensionsModel model) {
        super(model, 3);
    }

    @Override
    public void setPoint(int index, long time, double price) {
        super.setPoint(index, time, price);
        // Index 2 writes the third anchor into the model; paint validates it and
        // getLinesParameters uses it as the base of the projection.
        if (index == 2) {
            DrawingPoint thirdPoint = model.getThirdPoint();
            thirdPoint.setPrice(price);
            thirdPoint.setTime(time);
        }
    }

    @Override
    public boolean paint(ChartCanvas g, DrawingInfo drawingInfo, boolean isActive, CandleType candleType) {
        // Extra drawing happens only when the base painter succeeded and the third point is valid;
        // otherwise false is returned.
        if (super.paint(g, drawingInfo, isActive, candleType)) {
            if (model.getThirdPoint().isValid()) {

                TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
                PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
                ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();
                // Highlight colour applies only while active with settings closed; stroke and
                // colour are set before drawLine because the canvas holds them as state.
                boolean active = isActive && !drawingInfo.isSettingsOpened();
                ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();

                LineStyle lineStyle = model.getExtensionLineStyle();
                g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
                g.setColor(active ? activeColor : model.getExtensionLineColor());
                drawLine(g, CommonPainterUtils.getLine(model.getSecondPoint(), model.getThirdPoint(),
                        timeConverter, priceConverter, priceProvider, 0));

                drawSegments(g, timeConverter, priceConverter, isActive, candleType, model.getCurveMultipliers());

                return true;
            }
        }

        return false;
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimeFormat) {
        if (!fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_TIME_EXTENSIONS);
        }
        // A new formatter is built from the caller's pattern on each call, and each anchor's time
        // is shown in point order.
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateTimeFormat);
        String startPriceText = dateFormat.format(new Date(model.getFirstPoint().getTime()));
        String finishPriceText = dateFormat.format(new Date(model.getSecondPoint().getTime()));
        String davePriceText = dateFormat.format(new Date(model.getThirdPoint().getTime()));

        return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_TIME_EXTENSIONS_OVER,
                new Object[] { startPriceText, finishPriceText, davePriceText });
    }

    @Override
    public int compareTo(@NotNull FibTimeExtensionsPainter that) {
        int res = super.compareTo(that);
        // Ties in the base comparison are broken by the third point.
        if (res == 0) {
            res = DrawingPaintersFactory.POINT_COMPARATOR.compare(
                    model.getThirdPoint(), that.model.getThirdPoint());
        }
        return res;
    }

    @Override
    public double getLevelForLine(LineParameters lineParams, double coefficient, TimeAxisConverter timeConverter) {
        double tempValue = lineParams.getBaseValue() + coefficient * lineParams.getTrendDiff();
        // In BARS mode, base and diff are already x pixels, so the sum is the level. Otherwise
        // they are time values, and the sum is truncated to long and converted. Example in BARS
        // mode: base 250, diff 100 and coefficient 1.618 give 411.8.
        return model.getCalculationType().getValue() == CalculationType.BARS ?
                tempValue :
                timeConverter.convertTimeToPixels((long) tempValue);
    }

    @Override
    public LineParameters getLinesParameters(int width, int height, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter) {
        LineParameters lineParams = new LineParameters();
        double priceStart = priceConverter.convertPriceToPixels(model.getFirstPoint().getPrice());
        double priceCenter = priceConverter.convertPriceToPixels(model.getSecondPoint().getPrice());
        double priceSecondCenter = priceConverter.convertPriceToPixels(model.getThirdPoint().getPrice());

        double calcStart = getCalculationValue(model.getFirstPoint().getTime(), timeConverter);
        double calcCenter = getCalculationValue(model.getSecondPoint().getTime(), timeConverter);
        double calcSecondCenter = getCalculationValue(model.getThirdPoint().getTime(), timeConverter);

        // Segment edges span the height and level edges the width, because the levels here are x
        // positions.
        lineParams.setSegmentStartEdge(0);
        lineParams.setSegmentEndEdge(height);
        lineParams.setLevelStartEdge(0);
        lineParams.setLevelEndEdge(width);
        lineParams.setTrendDiff(calcCenter - calcStart);

        // The lines start at the third point's y, or at the top with end extension. They run on by
        // the first-to-second y distance, or to the bottom with start extension. Example: third y
        // 150, first y 300 and second y 200 give an end of 250.
        lineParams.setSegmentStart(model.isEndExtension() ? 0 : priceSecondCenter);
        lineParams.setSegmentEnd(model.isStartExtension() ? height : Math.max(0, priceSecondCenter + Math.abs(priceCenter - priceStart)));

        // The projection starts from the third point, in the same units as trendDiff.
        lineParams.setBaseValue(calcSecondCenter);
        return lineParams;
    }

    private double getCalculationValue(long time, TimeAxisConverter timeConverter) {
        // BARS turns a time into an x pixel; other types keep the raw time, which getLevelForLine
        // converts after scaling.
        return model.getCalculationType().getValue() == CalculationType.BARS ?
                timeConverter.convertTimeToPixels(time) : time;
    }
}
