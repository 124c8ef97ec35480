/*
 * Shared painting for Fibonacci-extension style drawings defined by two points. It draws the
 * extended base line between the points and, when the painter has exactly two vertices, one line
 * per enabled segment level with optional background bands and labels. Subclasses supply the
 * geometry through getLinesParameters, getLevelForLine, getLineForSegment and fillArea, and the
 * label text and placement through getDataString and addLabelsForLevel. setPoint writes vertices 0
 * and 1 into the model's first and second points, which later paint, getLines and compareTo calls
 * read.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.BaseFibonacciExtensionsModel;
import com.fenvetro.dxchartpro.drawing.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.HighlightModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.SegmentModel;
import com.fenvetro.dxchartpro.drawing.settings.LabelPosition;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.dxfeed.event.candle.CandleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Data;
import org.jetbrains.annotations.NotNull;

/**
 * Q is the concrete painter type, which lets compareTo read the other painter's model directly.
 */
abstract public class BaseFibExtensionsPainter<P extends BaseFibonacciExtensionsModel, Q extends CommonDrawingPainter<P, Q>>
    extends CommonDrawingPainter<P, Q> {

    /**
     * Separates the percent text from the data text when both go on the same side; trimmed away
     * when only the percent appears.
     */
    protected static final String GAP_BETWEEN_TWO_LABELS = "    ";
    /**
     * Pixel gap added to the text height when deciding whether two neighbouring levels are far
     * enough apart for both to get labels.
     */
    protected static final int LABELS_VERTICAL_OFFSET = 5;
    protected static final int LABELS_HORIZONTAL_OFFSET = 5;

    @Data
    public static class LineParameters {
        private double segmentStartEdge;
        private double segmentEndEdge;
        private double levelStartEdge;
        private double levelEndEdge;
        private double segmentStart;
        private double segmentEnd;
        private double baseValue;
        private double trendDiff;

        /**
         * True when at least one end is not before the start edge and at least one end is not past
         * the end edge. Example: edges 0 to 800 with start -50 and end 30 is visible; start 900
         * and end 950 is not.
         */
        public boolean isVisible() {
            return (segmentStart >= segmentStartEdge || segmentEnd >= segmentStartEdge)
                        && (segmentStart <= segmentEndEdge || segmentEnd <= segmentEndEdge);
        }
    }

    public BaseFibExtensionsPainter(P model, int vertexCount) {
        super(model, vertexCount);
    }

    @Override
    public void setPoint(int index, long time, double price) {
        // The base class records the vertex first; indexes above 1 do not change the model.
        super.setPoint(index, time, price);
        switch (index) {
            case 0:
                DrawingPoint firstPoint = model.getFirstPoint();
                firstPoint.setPrice(price);
                firstPoint.setTime(time);
                break;
            case 1:
                DrawingPoint secondPoint = model.getSecondPoint();
                secondPoint.setPrice(price);
                secondPoint.setTime(time);
                break;
        }
    }

    @Override
    public void paint(final ChartCanvas g, ChartData<?> data, final DrawingInfo drawingInfo) {
        paint(g, drawingInfo, false, data.getChartConfiguration().getTimeFrame().getAggregation().getType());
    }

    public static final double MIN_PRICE_FOR_LOGARITHMIC_CALC = 0.001;

    /**
     * Returns false without drawing when either point is invalid, otherwise true. The active
     * colour is used only when the caller marks the drawing active and its settings are not open.
     */
    public boolean paint(final ChartCanvas g, DrawingInfo drawingInfo, boolean isActive, CandleType candleType) {
        if (!model.getFirstPoint().isValid() || !model.getSecondPoint().isValid()) {
            return false;
        }

        final TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        final PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        final ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();
        final boolean active = isActive && !drawingInfo.isSettingsOpened();

        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();

        LineStyle lineStyle = model.getLineStyle();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.setColor(active ? activeColor : model.getColor());

        // The base line uses the model's own stroke and colour, before segment drawing changes
        // them.
        drawLine(g, CommonPainterUtils.getLine((BaseTwoPointsLineModel) model, timeConverter, priceConverter, priceProvider));

        // With any other vertex count only the base line is drawn.
        if (getVertexCount() == 2) {
            drawSegments(g, timeConverter, priceConverter, priceProvider, active, candleType);
        }
        return true;
    }

    /**
     * Orders by first point, falling back to the second point when the first points compare equal.
     */
    @Override
    public int compareTo(@NotNull Q o) {
        int compare = DrawingPaintersFactory.POINT_COMPARATOR.compare(this.model.getFirstPoint(), o.model.getFirstPoint());
        return compare == 0 ?
               DrawingPaintersFactory.POINT_COMPARATOR.compare(this.model.getSecondPoint(), o.model.getSecondPoint()) :
               compare;
    }

    /**
     * Returns the lines of enabled segments, skipping null ones, with the base line between the
     * two points added last. Integer.MAX_VALUE is passed as canvas width and height instead of a
     * real canvas size.
     */
    public List<ChartLine> getLines(TimeAxisConverter timeConverter,
                                    PriceAxisConverter priceConverter,
                                    ReferencePriceProvider priceProvider) {
        List<ChartLine> result = new ArrayList<>();
        LineParameters lineParams = getLinesParameters(Integer.MAX_VALUE, Integer.MAX_VALUE, timeConverter, priceConverter, priceProvider);
        for (int i = 0; i < model.getSegments().size(); i++) {
            SegmentModel segment = model.getSegments().get(i);
            if (segment.isEnabled()) {
                ChartLine line = getLineForSegment(lineParams, segment.getValue(), timeConverter, priceConverter, priceProvider);
                if (line != null) {
                    result.add(line);
                }
            }
        }
        result.add(CommonPainterUtils.getLine(model.getFirstPoint(), model.getSecondPoint(), timeConverter, priceConverter, priceProvider, 0));
        return result;
    }


    protected abstract ChartLine getLineForSegment(LineParameters lineParams, double segmentValue,
                                                   TimeAxisConverter timeConverter,
                                                   PriceAxisConverter priceConverter,
                                                   ReferencePriceProvider priceProvider);

    public abstract LineParameters getLinesParameters(int canvasWidth, int canvasHeight,
                                                      TimeAxisConverter timeConverter,
                                                      PriceAxisConverter priceConverter,
                                                      ReferencePriceProvider priceProvider);

    protected void drawLine(final ChartCanvas g, ChartLine line) {
        // extend the line, falling back to the original one if the extension is invalid
        ChartLine lineEx = BaseExtendedLinePainter.getExtendedLine(line, model.getFirstPoint(), model.getSecondPoint(), g.getWidth(), g.getHeight());
        CommonPainterUtils.drawLine(g, lineEx.isValid() ? lineEx : line);
    }

    /**
     * Builds the text for one side of a level: the percent if the percent label sits on that side,
     * then the data, bracketed when both labels share a side. Example: coefficient 0.618 with data
     * "1.2345" on the same side gives "61.8%    (1.2345)". Returns an empty string when neither
     * label belongs to this side.
     */
    protected String getLabelText(double coefficient, String data, LabelPosition side) {
        StringBuilder result = new StringBuilder();
        if (model.getPercentLabel().getValue() == side) {
            result.append(String.format("%.1f%%", coefficient * 100));
            result.append(GAP_BETWEEN_TWO_LABELS);
        }

        if (model.getDataLabel().getValue() == side) {
            if (isValueInBrackets()) {
                result.append('(').append(data).append(')');
            } else {
                result.append(data);
            }
        }
        return result.toString().trim();
    }

    protected abstract void fillArea(ChartCanvas g, LineParameters params, double startCoord, double finishCoord);

    protected abstract void addLabelsForLevel(ChartCanvas g, double segmentValue, double levelPrice, String data,
                                              LineParameters params);

    protected abstract double getLevelForLine(LineParameters params, double segmentValue,
                                              TimeAxisConverter timeConverter,
                                              PriceAxisConverter priceConverter,
                                              ReferencePriceProvider priceProvider);

    protected abstract String getDataString(double value, double segmentValue, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, CandleType candleType);

    /**
     * Called right after getLinesParameters and before the visibility check, so overrides can
     * adjust the parameters for the canvas.
     */
    protected void updateLineParameters(LineParameters lineParamsm, ChartCanvas g) {
        //Can be override in child classes
    }

    protected void drawSegments(ChartCanvas g, TimeAxisConverter timeConverter,
                                PriceAxisConverter priceConverter,
                                ReferencePriceProvider priceProvider, boolean active, CandleType candleType) {

        // Lines and bands are drawn in one walk; labels are chosen during that walk and drawn
        // afterwards.
        LineParameters lineParams = getLinesParameters(g.getWidth(), g.getHeight(), timeConverter, priceConverter, priceProvider);
        updateLineParameters(lineParams, g);
        if (!lineParams.isVisible()) return;

        int textHeight = g.getFontMetrics().getHeight();

        HighlightModel background = model.getBackground();
        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        int segmentsCount = model.getSegments().size();
        // -1 marks a segment with no label; set by the first loop and read by the second.
        double[] cachedLabelLevels = new double[segmentsCount];
        Arrays.fill(cachedLabelLevels, -1d);
        // Starting at levelEndEdge means the first level drawn fills no band, since there is no
        // earlier level to fill from.
        double previousLevel = lineParams.getLevelEndEdge();
        ChartColor previousColor = null;

        // An ascending trend walks segments first to last, otherwise last to first, so each level
        // is compared with its neighbour in walk order.
        boolean isAsc = lineParams.getTrendDiff() > 0;

        for (int i = isAsc ? 0 : segmentsCount - 1; isAsc ? i < segmentsCount : i >= 0; i += isAsc ? 1 : -1) {
            SegmentModel segment = model.getSegments().get(i);
            if (!segment.isEnabled()) continue;

            LineStyle segmentLineStyle = segment.getLineStyle();
            g.setStroke(segmentLineStyle.getLineStyle().getLineStroke(), segmentLineStyle.getWidth());

            double level = getLevelForLine(lineParams, segment.getValue(), timeConverter, priceConverter, priceProvider);
            // Levels on or beyond the edges are not drawn, yet previousLevel still moves to them
            // below.
            if (level > lineParams.getLevelStartEdge() && level < lineParams.getLevelEndEdge()) {

                // fill background
                if (background.isEnabled() && previousLevel != lineParams.getLevelEndEdge()) {
                    // On a descending walk the band takes the previous segment's colour;
                    // ascending, or with no previous segment, it takes the current one.
                    g.setColor(isAsc || previousColor == null ? segment.getColor() : previousColor, background.getAlpha());
                    fillArea(g, lineParams, previousLevel, level);
                }

                // draw line
                g.setColor(active ? activeColor : segment.getColor());
                drawLine(g, getLineForSegment(lineParams, segment.getValue(), timeConverter, priceConverter, priceProvider));

                // remember levels whose labels have enough room
                if (Math.abs(level - previousLevel) > (textHeight + LABELS_VERTICAL_OFFSET)
                    || /* first or last line labels will be shown anyway */ isAlwaysVisibleLabel(i, lineParams.getTrendDiff())) {
                    cachedLabelLevels[i] = level;
                }
            }
            // Updated for every enabled segment, even when its level was out of range, so the next
            // band starts from it.
            previousLevel = level;
            previousColor = segment.getColor();
        }

        // drawing only previously selected labels
        for (int i = 0; i < segmentsCount; i++) {
            SegmentModel segment = model.getSegments().get(i);

            if (!segment.isEnabled()) continue;
            if (cachedLabelLevels[i] == -1d) continue;

            LineStyle segmentLineStyle = segment.getLineStyle();
            g.setStroke(segmentLineStyle.getLineStyle().getLineStroke(), segmentLineStyle.getWidth());

            g.setColor(active ? activeColor : segment.getColor());
            addLabelsForLevel(g,
                    segment.getValue(), cachedLabelLevels[i],
                    getDataString(cachedLabelLevels[i],
                                                         segment.getValue(),
                                                         timeConverter,
                                                         priceConverter,
                                            candleType), lineParams);

        }
    }

    /**
     * Index 0 for an ascending trend, the last index otherwise: the first segment the walk visits.
     */
    private boolean isAlwaysVisibleLabel(int summaryCount, double diff) {
        return diff > 0 ? summaryCount == 0 : summaryCount == model.getSegments().size() - 1;
    }

    private boolean isValueInBrackets() {
        //value is always located in the same place as percent value
       return model.getDataLabel().getValue() == model.getPercentLabel().getValue();
   }
}
