/*
 * Renders Fibonacci levels as vertical lines spread along the time axis. In every override here a
 * level is a pixel x, and the segment start and end of LineParameters give the y span that each
 * line covers. The level, fill, label and data-text overrides turn those values into vertical
 * lines, filled bands between neighbouring levels, rotated labels and date or date-time text.
 * Subclasses supply only the exact time of the zero level.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.BaseFibonacciExtensionsModel;
import com.fenvetro.dxchartpro.drawing.settings.LabelPosition;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;
import com.dxfeed.event.candle.CandleType;

import java.text.DateFormat;
import java.text.Format;
import java.util.Locale;

public abstract class BaseFibTimePainter<P extends BaseFibonacciExtensionsModel, Q extends CommonDrawingPainter<P, Q>>
    extends BaseFibExtensionsPainter<P, Q>
{
    /**
     * Both formatters are built once, when the class loads, from the default locale at that
     * moment; DATE_FORMATTER gives a MEDIUM date and TIME_FORMATTER a SHORT time.
     */
    private static final Format DATE_FORMATTER =
        DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    private static final Format TIME_FORMATTER =
        DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

    public BaseFibTimePainter(P model, int pointCount) {
        super(model, pointCount);
    }

    @Override
    protected void fillArea(ChartCanvas g, LineParameters lineParams, double previousLevel, double level) {
        // The band spans x between the two level lines and y over the segment; min and abs keep
        // its width and height non-negative whichever order the levels and segment ends come in.
        g.fillRect(ChartMath.roundToInt(Math.min(previousLevel, level)),
            ChartMath.roundToInt(Math.min(lineParams.getSegmentStart(), lineParams.getSegmentEnd())),
            ChartMath.roundToInt(Math.abs(previousLevel - level)),
            ChartMath.roundToInt(Math.abs(lineParams.getSegmentEnd() - lineParams.getSegmentStart()))
        );
    }

    @Override
    protected ChartLine getLineForSegment(LineParameters params, double coeff, TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter, ReferencePriceProvider refPriceProvider)
    {
        double level = getLevelForLine(params, coeff, timeConverter, priceConverter, refPriceProvider);
        // A level at or left of x = 0 yields null, so no line is built for that coefficient.
        return level > 0
            ? new ChartLine(level, params.getSegmentStart(), level, params.getSegmentEnd())
            : null;
    }

    @Override
    protected void addLabelsForLevel(ChartCanvas g, double coeff, double level, String dataValue, LineParameters params) {
        String startLabelText = getLabelText(coeff, dataValue, LabelPosition.BOTTOM);
        double startLabelWidth = g.getStringsWidth(startLabelText);
        String endLabelText = getLabelText(coeff, dataValue, LabelPosition.TOP);
        double endLabelWidth = g.getStringsWidth(endLabelText);
        double topEdgeY = 0d;
        double bottomEdgeY = g.getHeight();
        // Both labels are drawn at the angle -π/2, 5 px left of the line, with topY and bottomY
        // being the segment ends clamped to the canvas; the top label's y is pushed down from topY
        // by its own width plus 5.
        double textX = level - 5d;
        double topY = Math.max(Math.min(params.getSegmentStart(), params.getSegmentEnd()), topEdgeY);
        double bottomY = Math.min(Math.max(params.getSegmentStart(), params.getSegmentEnd()), bottomEdgeY);
        double middleY = (topY + bottomY) / 2d;
        if (!endLabelText.isEmpty()) {
            // Example: topY 0 and bottomY 400 give middleY 200; with a 60 px bottom label and an
            // 80 px top label, 70 is not above 200, so the limit is 400 - 60 - 20 = 320 and the
            // top label goes at min(85, 320) = 85.
            double limitByStartLabel = startLabelWidth + 10d > (bottomY - middleY)
                ? middleY - 10d
                : bottomY - startLabelWidth - 20d;
            // With no bottom label the top one may move toward the middle, but never closer to the
            // canvas top than its width plus 5.
            double textY = startLabelWidth != 0d
                ? Math.min(topY + endLabelWidth + 5d, limitByStartLabel)
                : Math.max(topEdgeY + endLabelWidth + 5d, Math.min(topY + endLabelWidth + 5d, middleY + endLabelWidth / 2d + 5d));

            g.drawString(endLabelText, (int) textX, (int) textY, -Math.PI / 2d);
        }
        if (!startLabelText.isEmpty()) {
            // In the example above the bottom label goes at max(395, 265) = 395; with no top label
            // it centres on the middle for short spans, but never lower than 5 px above the canvas
            // bottom.
            double textY = endLabelWidth != 0d
                ? Math.max(bottomY - 5d, middleY + startLabelWidth + 5d)
                : Math.min(Math.max(bottomY - 5d, middleY + startLabelWidth / 2d), bottomEdgeY - 5d);

            g.drawString(startLabelText, (int) textX, (int) textY, -Math.PI / 2d);
        }
    }

    @Override
    protected String getDataString(double level, double coeff, TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter, CandleType aggregation)
    {
        // Coefficient 0 takes the subclass's exact time instead of converting the pixel level back
        // to a time.
        long time = coeff == 0d
            ? calculateFirstLevelInMilliseconds()
            : timeConverter.convertPixelsToTime(level);

        // Aggregations of a day or longer show the date alone; shorter ones, such as hourly, show
        // "date, time".
        return aggregation.getPeriodIntervalMillis() >= CandleType.DAY.getPeriodIntervalMillis()
            ? String.format("%s", DATE_FORMATTER.format(time))
            : String.format("%s, %s", DATE_FORMATTER.format(time), TIME_FORMATTER.format(time));
    }

    /**
     * Must return epoch milliseconds for the zero level; the value goes straight to the date and
     * time formatters.
     */
    protected abstract long calculateFirstLevelInMilliseconds();
}
