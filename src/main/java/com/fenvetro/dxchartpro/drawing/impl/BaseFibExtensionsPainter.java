package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.HighlightModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.SegmentModel;
import com.fenvetro.dxchartpro.drawing.base.BaseFibonacciExtensionsModel;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.drawing.settings.LabelPosition;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.dxfeed.event.candle.CandleType;
import lombok.Data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shared painter for Fibonacci extension drawings: it draws the base line, then the enabled
 * segment levels with optional fills between them, then their labels.
 */
public abstract
class BaseFibExtensionsPainter<P extends BaseFibonacciExtensionsModel, Q extends BaseTwoPointsDrawingPainter<P, Q>>
    extends BaseTwoPointsDrawingPainter<P, Q>
{
    // pattern is used as <value><gap><value>
    protected static final String GAP_BETWEEN_TWO_LABELS = "    ";
    /**
     * Used as a gap in pixels: a label is kept only when its level is more than text height plus
     * this value away from the previous drawn level.
     */
    protected static final int LABELS_VERTICAL_OFFSET = 5;
    protected static final int LABELS_HORIZONTAL_OFFSET = 5;

    // minimum price used for logarithmic scale calculations
    public static final double MIN_PRICE_FOR_LOGARITHMIC_CALC = 1e-3;

    /**
     * Utility model-container for drawing parameters
     */
    @Data
    public static
    class LineParameters {
        /// Y coordinate of visible edge of view model up to segments of which could be painted
        private double segmentStartEdge;
        /// Y coordinate of visible edge of view model down to segments of which could be painted
        private double segmentEndEdge;

        /// Y coordinate of visible edge of view model up to labels of which could be painted
        private double levelStartEdge;
        /// Y coordinate of visible edge of view model down to labels of which could be painted
        private double levelEndEdge;

        /// Segment Y coordinate by first point of base line
        private double segmentStart;
        /// Segment Y coordinate by second point of base line
        private double segmentEnd;
        /// base value without corrections to get coordinate with help of which and coefficient segment Y coordinate
        // should be calculated
        private double baseValue;
        /// Diff trend between first and second point, if it is negative then it is a downtrend, else - up trend
        private double trendDiff;

        /**
         * Check is model visible in view model
         *
         * @return {@code true} if model could draw segments or labels in view model, {@code false} if could not
         */
        public boolean isVisible() {
            // True when the span from segmentStart to segmentEnd overlaps the visible edges, in
            // either order. For example, with start 500, end -20 and edges 0..400, the segment is
            // visible.
            return ((segmentStart >= segmentStartEdge) || (segmentEnd >= segmentStartEdge))
                && ((segmentStart <= segmentEndEdge) || (segmentEnd <= segmentEndEdge));
        }
    }

    public
    BaseFibExtensionsPainter(P model, int vertexCount) {
        super(model, vertexCount);
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // A normal repaint always draws in the inactive state.
        paint(g, drawingInfo, false, data.getChartConfiguration().getTimeFrame().getAggregation().getType());
    }

    public boolean paint(ChartCanvas g, DrawingInfo drawingInfo, boolean isActive, CandleType candleType) {
        if (!model.getFirstPoint().isValid() || !model.getSecondPoint().isValid()) {
            return false;
        }
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();
        // The active highlight is suppressed while the settings panel is open.
        boolean active = isActive && !drawingInfo.isSettingsOpened();
        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        LineStyle lineStyle = model.getLineStyle();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.setColor(active ? activeColor : model.getColor());
        drawLine(g, CommonPainterUtils.getLine((BaseTwoPointsLineModel) model, timeConverter, priceConverter,
            priceProvider));
        // Segments are drawn only for the two-vertex form; with any other vertex count only the
        // base line is painted.
        if (getVertexCount() == 2) {
            drawSegments(g, timeConverter, priceConverter, priceProvider, active, candleType);
        }
        return true;
    }

    public List<ChartLine> getLines(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
        ReferencePriceProvider priceProvider)
    {
        List<ChartLine> result = new ArrayList<>();
        // Sized from the time axis pixel width and the price model's pixel amount rather than a
        // canvas, so lines can be built without painting.
        LineParameters lineParams = getLinesParameters(timeConverter.getData().getPixelWidth(),
            priceConverter.getModel().getPixelsAmount(), timeConverter, priceConverter, priceProvider);

        for (int i = 0; i < model.getSegments().size(); i++) {
            SegmentModel segment = model.getSegments().get(i);

            if (!segment.isEnabled()) {
                continue;
            }

            ChartLine line = getLineForSegment(lineParams, segment.getValue(), timeConverter, priceConverter,
                priceProvider);
            // Subclasses return null for a segment that should not be drawn, so it is skipped.
            if (line != null) {
                result.add(line);
            }
        }

        // The base line is added last, after all segment lines, and is not extended.
        result.add(CommonPainterUtils.getLine(model.getFirstPoint(), model.getSecondPoint(), timeConverter,
            priceConverter, priceProvider, 0.0));

        return result;
    }

    /**
     * Get drawing line for segment
     *
     * @param lineParams       The {@link LineParameters} for current drawing
     * @param value            Segment value
     * @param timeConverter    The model-converter for time
     * @param priceConverter   The model-converter for price
     * @param priceProvider    Provider of model price
     * @return Line to draw or null, if drawing should not be happen
     */
    protected abstract ChartLine getLineForSegment(
        LineParameters lineParams,
        double value,
        TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter,
        ReferencePriceProvider priceProvider);

    /**
     * Get utility {@link LineParameters} for drawing by {@link ChartCanvas}
     *
     * @param width          Graphics canvas width
     * @param height         Graphics canvas height
     * @param timeConverter  The model-converter for time
     * @param priceConverter The model-converter for price
     * @param priceProvider  Provider of model price
     * @return The instance of {@link LineParameters} with information for drawing
     */
    public abstract LineParameters getLinesParameters(
        int width,
        int height,
        TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter,
        ReferencePriceProvider priceProvider);

    /**
     * Draw base line, extend him edges on view model graphics if it needs
     *
     * @param g The {@link ChartCanvas} - view model graphics
     * @param line The {@link ChartLine} to draw
     */
    protected void drawLine(ChartCanvas g, ChartLine line) {
        ChartLine lineEx = BaseExtendedLinePainter.getExtendedLine(line, model.getFirstPoint(),
            model.getSecondPoint(), g.getWidth(), g.getHeight());
        // Falls back to the raw line when extension yields an invalid line, so the base line is
        // still drawn.
        CommonPainterUtils.drawLine(g, lineEx.isValid() ? lineEx : line);
    }

    /**
     * Get label for level regarding to current {@link LabelPosition}
     *
     * @param coefficient    The level coefficient
     * @param data           The data info for level
     * @param side           Current draw {@link LabelPosition side} for which label will drawn
     * @return The string information for label by regarding coefficient and data with current
     * {@link LabelPosition side} by current {@link BaseFibonacciExtensionsModel model}
     */
    protected String getLabelText(double coefficient, String data, LabelPosition side) {
        StringBuilder result = new StringBuilder();
        // Percent is formatted with one decimal place, so a coefficient of 0.618 becomes "61.8%".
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
        // trim removes the trailing gap when only the percent part was added, and gives an empty
        // string when neither label is on this side.
        return result.toString().trim();
    }

    /**
     * Fill area between {@code startLevel} and {@code endLevel} with color from
     * {@link BaseFibonacciExtensionsModel#getBackground()}
     *
     * @param g          Current graphics to draw
     * @param lineParams Common parameters for lines drawing
     * @param startLevel Level on that area should start fill
     * @param endLevel   Level on that area should end fill
     */
    protected abstract void fillArea(ChartCanvas g, LineParameters lineParams, double startLevel, double endLevel);

    /**
     * Try to add label at final level for draw
     *
     * @param g           Current graphics to draw
     * @param value       Value of segment add label to
     * @param level       Level to which added label
     * @param label       Straight label labelString to draw near level
     * @param lineParams  Common parameters for lines drawing
     */
    protected abstract void addLabelsForLevel(
        ChartCanvas g, double value, double level, String label, LineParameters lineParams);

    /**
     * Take value and convert it into coordinate in view model
     *
     * @param lineParams     Common parameters for lines drawing
     * @param value          Segment value
     * @param timeConverter  The model-converter for time
     * @param priceConverter The model-converter for price
     * @param priceProvider  Provider of model price
     * @return double value of level that usable for drawing on current view model
     */
    protected abstract double getLevelForLine(
        LineParameters lineParams,
        double value,
        TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter,
        ReferencePriceProvider priceProvider
    );

    /**
     * Get straight label string information for drawing near segment level
     *
     * @param level           The segment level coordinate in pixels
     * @param value           The value of segment
     * @param timeConverter   The model-converter for time
     * @param priceConverter  The model-converter for price
     * @param candleType      The current active view model type
     * @return Straight string information about level near shown segment level line
     */
    protected abstract String getDataString(
        double level,
        double value,
        TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter,
        CandleType candleType
    );

    /**
     * Let's do something with line parameters after main segment parameters calculation, but before actual paint
     *
     * @param params  Common parameters for lines drawing to update
     * @param canvas  Current graphics to draw
     */
    protected void updateLineParameters(LineParameters params, ChartCanvas canvas) {
        // do nothing by default
    }

    /**
     * Main draw method for drawing segments and labels on view model by {@link ChartCanvas}
     *
     * @param g               Current graphics to draw
     * @param timeConverter   The model-converter for time
     * @param priceConverter  The model-converter for price
     * @param priceProvider   Provider of model price
     * @param active          {@code true} if model is active and {@code false} if is not active
     * @param candleType      The current active view model type
     */
    protected void drawSegments(
        ChartCanvas g,
        TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter,
        ReferencePriceProvider priceProvider,
        boolean active,
        CandleType candleType)
    {
        // Parameters come from the actual canvas size and may then be changed by a subclass hook
        // before the visibility check.
        LineParameters lineParams = getLinesParameters(g.getWidth(), g.getHeight(), timeConverter, priceConverter, priceProvider);
        // allow model to update line parameters on demand
        updateLineParameters(lineParams, g);
        if (!lineParams.isVisible()) {
            return;
        }
        int textHeight = g.getFontMetrics().getHeight();
        HighlightModel background = model.getBackground();
        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        int segmentsCount = model.getSegments().size();
        // -1.0 marks a segment whose label is skipped; a real level of exactly -1.0 would be read
        // the same way.
        double[] cachedLabelLevels = new double[segmentsCount];
        Arrays.fill(cachedLabelLevels, -1.0D);
        // Starting previousLevel at the end edge lets the first drawn level be recognised, so no
        // fill is made before it.
        double previousLevel = lineParams.getLevelEndEdge();
        ChartColor previousColor = null;
        boolean isAsc = lineParams.getTrendDiff() > 0.0;
        // Levels are walked in the direction of the trend, from index 0 up in an uptrend and from
        // the last index down otherwise. Fill spans and label spacing are measured against the
        // level met just before in that order.
        for (int i = isAsc ? 0 : segmentsCount - 1; isAsc ? i < segmentsCount : i >= 0; i += isAsc ? 1 : -1) {
            SegmentModel segment = model.getSegments().get(i);
            if (!segment.isEnabled()) {
                continue;
            }

            LineStyle segmentLineStyle = segment.getLineStyle();
            g.setStroke(segmentLineStyle.getLineStyle().getLineStroke(), segmentLineStyle.getWidth());

            double level = getLevelForLine(lineParams, segment.getValue(), timeConverter, priceConverter, priceProvider);
            // A level on or beyond an edge is not drawn, but it still becomes the previous level
            // and color, so the next visible level fills from it.
            if (level <= lineParams.getLevelStartEdge() || level >= lineParams.getLevelEndEdge()) {
                previousLevel = level;
                previousColor = segment.getColor();
                continue;
            }
            if (background.isEnabled() && previousLevel != lineParams.getLevelEndEdge()) {
                // if not first draw - take previous color else current
                g.setColor(!isAsc && previousColor != null ? previousColor : segment.getColor(), background.getAlpha());
                fillArea(g, lineParams, previousLevel, level);
            }
            g.setColor(active ? activeColor : segment.getColor());
            drawLine(g, getLineForSegment(lineParams, segment.getValue(), timeConverter, priceConverter, priceProvider));
            // A label is kept only when it has more than text height plus offset of room from the
            // previous level, but the first segment in trend order always keeps its label.
            if (Math.abs(level - previousLevel) > textHeight + LABELS_VERTICAL_OFFSET || isAlwaysVisibleLabel(i, lineParams.getTrendDiff())) {
                cachedLabelLevels[i] = level;
            }
            previousLevel = level;
            previousColor = segment.getColor();
        }
        // draw labels after all levels are painted
        for (int i = 0; i < segmentsCount; i++) {
            SegmentModel segment = model.getSegments().get(i);
            if (!segment.isEnabled() || cachedLabelLevels[i] == -1.0D) {
                continue;
            }
            LineStyle segmentLineStyle = segment.getLineStyle();
            g.setStroke(segmentLineStyle.getLineStyle().getLineStroke(), segmentLineStyle.getWidth());
            g.setColor(active ? activeColor : segment.getColor());
            addLabelsForLevel(g, segment.getValue(), cachedLabelLevels[i],
                getDataString(cachedLabelLevels[i], segment.getValue(), timeConverter, priceConverter, candleType),
                lineParams);
        }
    }

    /**
     * Miss label drawing by {@link BaseFibonacciExtensionsModel#getSegments() segment} index if some label
     * near current will drawn
     *
     * @param index     Index of segment in {@link BaseFibonacciExtensionsModel#getSegments() list}
     * @param trendDiff The diff value between first and second point of damping line
     *
     * @return {@code true} if label should be always drawn and {@code false} if its ok to miss label if it will
     * intersect with other already added labels
     */
    private boolean isAlwaysVisibleLabel(int index, double trendDiff) {
        // In an uptrend the first index is always labelled, otherwise the last one, matching where
        // the trend-ordered loop starts.
        return trendDiff > 0.0 ? index == 0 : index == model.getSegments().size() - 1;
    }

    /**
     * Check whether percent and data labels are placed on the same side
     *
     * @return {@code true} if both labels are on the same side and data should be put into brackets
     */
    private boolean isValueInBrackets() {
        // When both labels share a side, the data part is wrapped in brackets after the percent
        // part.
        return model.getDataLabel().getValue() == model.getPercentLabel().getValue();
    }

}
