/*
 * Holds the settings of a Fibonacci extensions drawing: two anchor points, one SegmentModel per
 * level multiplier, percent and data label positions, a background highlighter, a segment
 * orientation and two extension checkboxes. Both constructors go through init, which sets the
 * defaults and builds the segment list from the multipliers it is given. Each setter changes state
 * and then fires a REPAINT drawing event. Changes inside the segment list reach this model's
 * listeners through the listener that init attaches. All style fields except segmentsOrientation
 * are tagged with the STYLE state group.
 */
package com.fenvetro.dxchartpro.drawing.base;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.common.Orientation;
import com.fenvetro.dxchartpro.drawing.settings.LabelPosition;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.drawing.CheckboxModel;
import com.fenvetro.dxchartpro.drawing.ColorableDrawingModel;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.DrawingWithBackground;
import com.fenvetro.dxchartpro.drawing.DrawingWithSegments;
import com.fenvetro.dxchartpro.drawing.EnumModelImpl;
import com.fenvetro.dxchartpro.drawing.HighlighterModel;
import com.fenvetro.dxchartpro.drawing.SegmentList;
import com.fenvetro.dxchartpro.drawing.SegmentModel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Originator
@EqualsAndHashCode(callSuper = true)
public class BaseFibonacciExtensionsModel extends BaseTwoPointsLineModel implements DrawingWithSegments, DrawingWithBackground {

    /**
     * Twelve level ratios shared by all instances. getCurveMultipliers and
     * getCurveMultipliersCount read this array, while init builds segments only from the
     * multipliers passed to it.
     */
    private static final double[] CURVE_MULTIPLIERS = new double[] {0, 0.236, 0.382, 0.5, 0.618, 0.786, 1, 1.618, 2.618, 3.618, 4.236, 4.618};

    @Getter
    @OriginatorState(group = "STYLE")
    private HighlighterModel background = new HighlighterModel(true);

    @Getter
    @OriginatorState(group = "STYLE")
    private EnumModelImpl<LabelPosition> percentLabel;

    @Getter
    @OriginatorState(group = "STYLE")
    private EnumModelImpl<LabelPosition> dataLabel;

    @OriginatorState(group = "STYLE")
    private SegmentList segments;

    @Getter
    private Orientation segmentsOrientation;

    @Getter
    @OriginatorState(group = "STYLE")
    private CheckboxModel startExtension;

    @Getter
    @OriginatorState(group = "STYLE")
    private CheckboxModel endExtension;

    public BaseFibonacciExtensionsModel() {
        // Given one argument, init gets an empty varargs array, so this instance has null chart
        // settings and no segments.
        init(null);
    }

    public BaseFibonacciExtensionsModel(ChartSettings chartSettings, double... curveMultipliers) {
        init(chartSettings, curveMultipliers);
    }

    protected void init(ChartSettings chartSettings, double... curveMultipliers) {
        segmentsOrientation = Orientation.HORIZONTAL;
        percentLabel = new EnumModelImpl<>(LabelPosition.LEFT);
        dataLabel = new EnumModelImpl<>(LabelPosition.RIGHT);
        firstPoint = new DrawingPoint();
        secondPoint = new DrawingPoint();
        // Only the model's own line style becomes long-dashed; each segment keeps the style its
        // SegmentModel gives it.
        getLineStyle().setLineStyle(IndicatorPlotLineStyle.LONGDASHED);
        startExtension = new CheckboxModel(true);
        endExtension = new CheckboxModel(true);

        segments = new SegmentList();
        for (double multiplier : curveMultipliers) {
            // The multiplier is narrowed to float for the segment, so a level such as 0.618 is
            // stored as the nearest float.
            SegmentModel segment = new SegmentModel(chartSettings, (float) multiplier, true);
            // Exact comparison on the double: only levels passed as exactly 0 or 1 get width 2,
            // and the rest keep the segment's default width.
            if (multiplier == 0 || multiplier == 1) {
                segment.getLineStyle().setWidth(2);
            }
            segments.add(segment);
        }
        // Registered after the loop; edits to any segment are re-fired through fireModelChanged so
        // this model's listeners hear them.
        segments.addModelListener(this::fireModelChanged);
    }

    /**
     * Sets the position of the percent label.
     *
     * @param percentLabel the position to be set
     * @see LabelPosition
     */
    public void setPercentLabel(LabelPosition percentLabel) {
        // Updates the existing EnumModelImpl in place, so an object returned earlier by
        // getPercentLabel sees the new value.
        this.percentLabel.setValue(percentLabel);
        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * Sets the position of the data label.
     *
     * @param dataLabel the position to be set
     * @see LabelPosition
     */
    public void setDataLabel(LabelPosition dataLabel) {
        this.dataLabel.setValue(dataLabel);
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setSegments(SegmentList segments) {
        this.segments = segments;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public void setBackground(HighlighterModel background) {
        this.background = background;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public boolean isStartExtension() {
        return startExtension.isEnabled();
    }

    /**
     * Sets whether the start extension is enabled.
     *
     * @param startExtension show or not
     */
    public void setStartExtension(boolean startExtension) {
        // Sets the flag inside the existing CheckboxModel rather than replacing it, so
        // isStartExtension reads the same flag back.
        this.startExtension.setEnabled(startExtension);
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public boolean isEndExtension() {
        return endExtension.isEnabled();
    }

    /**
     * Sets whether the end extension is enabled.
     *
     * @param endExtension show or not
     */
    public void setEndExtension(boolean endExtension) {
        this.endExtension.setEnabled(endExtension);
        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * Sets the orientation of the segments.
     *
     * @param segmentsOrientation segment orientation
     */
    public void setSegmentsOrientation(Orientation segmentsOrientation) {
        this.segmentsOrientation = segmentsOrientation;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public DrawingType getType() {
        return null;
    }

    @Override
    public List<Double> getPrices() {
        // One price per point from getPoints, in order: one entry while the second point is
        // invalid, and two once it is valid.
        return getPoints().stream().map(DrawingPoint::getPrice).collect(Collectors.toList());
    }

    public List<DrawingPoint> getPoints() {
        List<DrawingPoint> result = new ArrayList<>();
        result.add(firstPoint);
        // The first point is always listed; the second is listed only when isValid is true.
        if (secondPoint.isValid()) {
            result.add(secondPoint);
        }
        return result;
    }

    public double[] getCurveMultipliers() {
        // Returns the static array itself, not a copy, and not the multipliers given to the
        // constructor.
        return CURVE_MULTIPLIERS;
    }

    public static int getCurveMultipliersCount() {
        return CURVE_MULTIPLIERS.length;
    }

    public int getActivePointSize() {
        // Grows with line width: width 1 gives 6 pixels, width 2 gives 8.
        return 4 + 2 * getLineStyle().getWidth();
    }

    @Override
    public List<SegmentModel> getSegments() {
        // Gives the segments as a List through asList; getSegmentsList hands out the SegmentList
        // object itself.
        return segments.asList();
    }

    public SegmentList getSegmentsList() {
        return segments;
    }

    /**
     * Colorable model whose default color is the current theme's default internal drawings color,
     * looked up from ThemeLoader on each call rather than stored.
     */
    @Originator
    @EqualsAndHashCode(callSuper = false)
    protected static class ColorModel extends ColorableDrawingModel {
        public ColorModel(ChartSettings chartSettings) {
            super(chartSettings);
        }

        @Override
        protected ChartColor getSettingsColor() {
            return ThemeLoader.getCurrentTheme().getDefaultInternalDrawingsColor();
        }

        @Override
        public DrawingType getType() {
            return null;
        }
    }

}
