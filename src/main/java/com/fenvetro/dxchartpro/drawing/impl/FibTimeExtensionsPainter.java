/*
 * Draws Fibonacci time extensions from three points: the time span from the first to the second
 * point, scaled by each coefficient, is measured from the third point to place the levels, and a
 * separate extension line joins the second and third points. The base painter and drawSegments
 * draw the levels, using the geometry from getLinesParameters and each level's x from
 * getLevelForLine. getCalculationType decides whether x values are worked in pixels (BARS) or in
 * epoch milliseconds that become pixels only per level.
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
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.dxfeed.event.candle.CandleType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class FibTimeExtensionsPainter extends BaseFibTimePainter<FibTimeExtensionsModel, FibTimeExtensionsPainter> {

    public FibTimeExtensionsPainter(final FibTimeExtensionsModel model) {
        super(model, 3);
    }

    @Override
    public void setPoint(final int index, final long time, final double price) {
        // Index 2 goes straight to the model's third point; other indexes are left to the base
        // class.
        if (index == 2) {
            final DrawingPoint thirdPoint = model.getThirdPoint();
            thirdPoint.setPrice(price);
            thirdPoint.setTime(time);
        } else {
            super.setPoint(index, time, price);
        }
    }

    @Override
    public boolean paint(final ChartCanvas g, final DrawingInfo drawingInfo, final boolean isActive, final CandleType candleType) {
        // The base painting runs first; if it fails or the third point is invalid, nothing more is
        // drawn and false is returned.
        if (!super.paint(g, drawingInfo, isActive, candleType) || !model.getThirdPoint().isValid()) {
            return false;
        }

        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();

        // The active color applies only while settings are closed, though drawSegments still
        // receives the raw isActive flag.
        final boolean active = isActive && !drawingInfo.isSettingsOpened();
        final ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();

        final LineStyle lineStyle = model.getExtensionLineStyle();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.setColor(active ? activeColor : model.getExtensionLineColor());
        drawLine(g, CommonPainterUtils.getLine(model.getSecondPoint(), model.getThirdPoint(),
                timeConverter, priceConverter, priceProvider, 0));

        drawSegments(g, timeConverter, priceConverter, priceProvider, isActive, candleType);

        return true;
    }

    @Override
    public String getDescription(final boolean fullName, final PriceFormatter priceFormatter, final String dateTimePattern) {
        if (!fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_TIME_EXTENSIONS);
        }
        // A new SimpleDateFormat is built per call, and the three point times are formatted with
        // it for the full text.
        DateFormat dateFormat = new SimpleDateFormat(dateTimePattern);
        String date1 = dateFormat.format(new Date(model.getFirstPoint().getTime()));
        String date2 = dateFormat.format(new Date(model.getSecondPoint().getTime()));
        String date3 = dateFormat.format(new Date(model.getThirdPoint().getTime()));
        return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_TIME_EXTENSIONS_OVER, date1, date2, date3);
    }

    @Override
    public int compareTo(@NotNull final FibTimeExtensionsPainter o) {
        final int compare = super.compareTo(o);
        // Ties left by the base comparison are broken by comparing third points.
        return compare == 0 ? POINT_COMPARATOR.compare(model.getThirdPoint(), o.model.getThirdPoint()) : compare;
    }

    @Override
    public double getLevelForLine(final LineParameters params, final double coefficient,
                                  final TimeAxisConverter timeConverter, final PriceAxisConverter priceConverter,
                                  final ReferencePriceProvider priceProvider) {
        // In BARS mode the values are already pixel x and are returned as is; otherwise they are
        // milliseconds cast to long and converted. Example: third at x 300, first 100, second 150:
        // step 50, coefficient 1.618 gives x 380.9.
        final double value = params.getBaseValue() + coefficient * params.getTrendDiff();
        return model.getCalculationType().getValue() == CalculationType.BARS ? value : timeConverter.convertTimeToPixelsAsDouble((long) value);
    }

    @Override
    public LineParameters getLinesParameters(final int canvasWidth, final int canvasHeight,
                                             final TimeAxisConverter timeConverter,
                                             final PriceAxisConverter priceConverter,
                                             final ReferencePriceProvider priceProvider) {
        LineParameters result = new LineParameters();

        double firstPriceY = ChartConverter.convertPriceToPixelsAsDouble(model.getFirstPoint().getPrice(), priceConverter, priceProvider);
        double secondPriceY = ChartConverter.convertPriceToPixelsAsDouble(model.getSecondPoint().getPrice(), priceConverter, priceProvider);
        double thirdPriceY = ChartConverter.convertPriceToPixelsAsDouble(
                        model.getThirdPoint().getPrice(),
                        priceConverter,
                        priceProvider);
        double firstTimeX = getCalculationValue(model.getFirstPoint().getTime(), timeConverter);
        double secondTimeX = getCalculationValue(model.getSecondPoint().getTime(), timeConverter);
        double thirdTimeX = getCalculationValue(model.getThirdPoint().getTime(), timeConverter);

        result.setSegmentStartEdge(0);
        result.setSegmentEndEdge(canvasHeight);

        result.setLevelStartEdge(0);
        result.setLevelEndEdge(canvasWidth);

        // The step is the first-to-second span, while the base value below anchors levels at the
        // third point.
        result.setTrendDiff(secondTimeX - firstTimeX);
        // Without extensions the segments run from the third point's row to a row larger by the
        // first-to-second pixel height, floored at 0; an extension flag pins that end to 0 or
        // canvasHeight. Example: rows 200 and 260, third at 150 give 150 to 210.
        result.setSegmentStart(model.isEndExtension() ? 0 : (thirdPriceY));
        result.setSegmentEnd(model.isStartExtension() ?
                canvasHeight : Math.max(0, thirdPriceY + Math.abs(secondPriceY - firstPriceY)));
        result.setBaseValue(thirdTimeX);
        return result;
    }

    /**
     * BARS turns a time into pixel x here; other types keep milliseconds until getLevelForLine.
     */
    private double getCalculationValue(final long time, final TimeAxisConverter timeConverter) {
        return model.getCalculationType().getValue() == CalculationType.BARS ?
                ChartConverter.convertTimeToPixelsAsDouble(time, timeConverter) : time;
    }

    @Override
    protected long calculateFirstLevelInMilliseconds() {
        // Levels count from the third point, so its time is the first level.
        return model.getThirdPoint().getTime();
    }
}
