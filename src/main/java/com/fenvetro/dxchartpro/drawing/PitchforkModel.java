/*
 * Models a pitchfork drawing from three anchor points, a pitchfork kind, nine segment styles with
 * numeric levels and a background highlighter. Each setter swaps one field and fires a repaint
 * event, while cleanupDefaults resets the points without one. getPrices and
 * isVisibleForTimeInterval work from the three points, and getLineSlopeAngle converts them to
 * pixel coordinates and hands them with the kind to PitchforkUtils. Nested subclasses fix the kind
 * at construction, two of them with a drawing type of their own. Equality and hashing cover the
 * kind, points, segments and background on top of the base state.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.base.PitchforkParameters;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.impl.PitchforkType;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.PitchforkUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

@Originator
public class PitchforkModel extends InternalDrawingModel implements DrawingWithSegments, DrawingWithBackground, ParallelSource {

    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.PITCHFORK);

    /**
     * Defaults to ORIGINAL; the two-argument constructor overwrites it, and setPitchforkType can
     * change it later, including on the nested subclasses.
     */
    @OriginatorState(group = "DRAWING_TYPE")
    private PitchforkType pitchforkType = PitchforkType.ORIGINAL;

    /**
     * Each anchor starts as a fresh DrawingPoint with that class's own defaults; cleanupDefaults
     * puts new instances back the same way.
     */
    @OriginatorState(group = "COORDINATES")
    private DrawingPoint point1 = new DrawingPoint();
    @OriginatorState(group = "COORDINATES")
    private DrawingPoint point2 = new DrawingPoint();
    @OriginatorState(group = "COORDINATES")
    private DrawingPoint point3 = new DrawingPoint();

    /**
     * Field initialisers run after the superclass constructor returns, so each segment receives
     * whatever value the base constructor left in chartSettings. The numeric arguments rise from
     * 0.25 to 2 across the nine fields, and only segment3 (0.50) and segment6 (1) pass true as the
     * third argument.
     */
    @OriginatorState(group = "STYLE")
    private SegmentModel segment1 = new SegmentModel(chartSettings, 0.25F, false);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment2 = new SegmentModel(chartSettings, 0.382F, false);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment3 = new SegmentModel(chartSettings, 0.50F, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment4 = new SegmentModel(chartSettings, 0.618F, false);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment5 = new SegmentModel(chartSettings, 0.75F, false);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment6 = new SegmentModel(chartSettings, 1, true);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment7 = new SegmentModel(chartSettings, 1.5F, false);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment8 = new SegmentModel(chartSettings, 1.75F, false);
    @OriginatorState(group = "STYLE")
    private SegmentModel segment9 = new SegmentModel(chartSettings, 2, false);
    @OriginatorState(group = "STYLE")
    private HighlighterModel background = new HighlighterModel(true);

    /**
     * Relies on the superclass no-argument constructor and keeps the ORIGINAL kind.
     */
    public PitchforkModel() {}

    /**
     * The kind is assigned after the field initialisers have run, so the given pitchforkType
     * replaces ORIGINAL; no change event is fired during construction.
     */
    public PitchforkModel(ChartSettings chartSettings, PitchforkType pitchforkType) {
        super(chartSettings);
        this.pitchforkType = pitchforkType;
    }

    /**
     * Stores the given instance as is, without copying, and fires REPAINT. getPrices calls methods
     * on all three points directly, so they must be non-null when it runs.
     */
    public void setPoint1(DrawingPoint point1) {
        this.point1 = point1;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setPoint2(DrawingPoint point2) {
        this.point2 = point2;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setPoint3(DrawingPoint point3) {
        this.point3 = point3;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * Like every segment setter, this swaps one field and fires REPAINT; getSegments sees the new
     * segment on its next call because it rebuilds its list each time.
     */
    public void setSegment1(SegmentModel segment1) {
        this.segment1 = segment1;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setSegment2(SegmentModel segment2) {
        this.segment2 = segment2;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setSegment3(SegmentModel segment3) {
        this.segment3 = segment3;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setSegment4(SegmentModel segment4) {
        this.segment4 = segment4;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setSegment5(SegmentModel segment5) {
        this.segment5 = segment5;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setSegment6(SegmentModel segment6) {
        this.segment6 = segment6;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setSegment7(SegmentModel segment7) {
        this.segment7 = segment7;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setSegment8(SegmentModel segment8) {
        this.segment8 = segment8;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setSegment9(SegmentModel segment9) {
        this.segment9 = segment9;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public void setBackground(HighlighterModel background) {
        this.background = background;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * Only the field changes: getType on the Schiff subclasses still returns their own type, while
     * getLineSlopeAngle uses the new kind.
     */
    public void setPitchforkType(PitchforkType pitchforkType) {
        this.pitchforkType = pitchforkType;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    @Override
    public List<SegmentModel> getSegments() {
        // Builds a new fixed-size list on every call, in field order segment1 to segment9. Callers
        // cannot add or remove entries, and setting an element changes only this list, never the
        // fields.
        return Arrays.asList(getSegment1(), getSegment2(), getSegment3(), getSegment4(), getSegment5(), getSegment6(), getSegment7(), getSegment8(), getSegment9());
    }

    public List<SegmentModel> getSortedSegments() {
        List<SegmentModel> segmentModels = getSegments();
        // Sorting reorders only this call's fresh list, so the fields and later getSegments
        // results stay in field order. List.sort is stable, so segments with equal values keep
        // their field order, and the result runs ascending by getValue.
        segmentModels.sort(Comparator.comparingDouble(SegmentModel::getValue));
        return segmentModels;
    }

    @Override
    public List<Double> getPrices() {
        // Prices come in point order 1, 2, 3, boxed into a fixed-size list.
        return Arrays.asList(point1.getPrice(), point2.getPrice(), point3.getPrice());
    }

    @Override
    public void cleanupDefaults() {
        // Base cleanup runs first, then the three points are replaced directly. Unlike setPoint1
        // to setPoint3, no repaint event fires, and references obtained earlier from getPoint1 to
        // getPoint3 no longer belong to the model.
        super.cleanupDefaults();

        point1 = new DrawingPoint();
        point2 = new DrawingPoint();
        point3 = new DrawingPoint();
    }

    @Override
    public boolean isVisibleForTimeInterval(long timeStart, long timeEnd) {
        // All three points go to DrawingUtils, so the third point's time counts as well as the
        // first two.
        return DrawingUtils.timeIntervalsIntersect(timeStart, timeEnd, point1, point2, point3);
    }

    @Override
    public double getLineSlopeAngle(DrawingInfo drawingInfo) {
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();

        // Each anchor becomes a pair of doubles: time to x through the time converter, and price
        // to y through the price converter together with the reference price provider.
        double x1 = ChartConverter.convertTimeToPixelsAsDouble(getPoint1(), timeConverter);
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(getPoint1(), priceConverter, priceProvider);

        double x2 = ChartConverter.convertTimeToPixelsAsDouble(getPoint2(), timeConverter);
        double y2 = ChartConverter.convertPriceToPixelsAsDouble(getPoint2(), priceConverter, priceProvider);

        double x3 = ChartConverter.convertTimeToPixelsAsDouble(getPoint3(), timeConverter);
        double y3 = ChartConverter.convertPriceToPixelsAsDouble(getPoint3(), priceConverter, priceProvider);

        // The kind is passed along with the pixel coordinates, so the same three points can yield
        // different directions for different pitchfork kinds.
        PitchforkParameters parameters = PitchforkUtils.getPitchforkParameters(getPitchforkType(), x1, y1, x2, y2, x3, y3);

        // atan2 receives xDir as its first argument and yDir as its second, so the angle is
        // measured from the y direction: xDir 1 and yDir 0 give PI/2 (about 1.5708), while xDir 0
        // and yDir 1 give 0.
        return Math.atan2(parameters.getXDir(), parameters.getYDir());
    }

    /**
     * Fixes the kind to ORIGINAL and keeps the parent's getType, so it reports
     * PitchforkModel.DRAWING_TYPE; it declares only a settings constructor.
     */
    @Originator
    public static class PitchforkOriginalModel extends PitchforkModel {

        public PitchforkOriginalModel(ChartSettings chartSettings) {
            super(chartSettings, PitchforkType.ORIGINAL);
        }

    }

    @Originator
    public static class PitchforkSchiffModel extends PitchforkModel {

        /**
         * Hides the parent's field of the same name; the getType override below returns this one.
         */
        public static DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.SCHIFF_PITCHFORK);

        public PitchforkSchiffModel(ChartSettings chartSettings) {
            super(chartSettings, PitchforkType.SCHIFF);
        }

        /**
         * Returns the Schiff drawing type whatever pitchforkType currently holds.
         */
        @Override
        public DrawingType getType() {
            return DRAWING_TYPE;
        }

    }

    @Originator
    public static class PitchforkModifiedSchiffModel extends PitchforkModel {

        public static DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.MODIFIED_SCHIFF_PITCHFORK);

        public PitchforkModifiedSchiffModel(ChartSettings chartSettings) {
            super(chartSettings, PitchforkType.MODIFIED_SCHIFF);
        }

        /**
         * Returns the modified Schiff drawing type whatever pitchforkType currently holds.
         */
        @Override
        public DrawingType getType() {
            return DRAWING_TYPE;
        }
    }

    public PitchforkType getPitchforkType() {
        return pitchforkType;
    }

    public DrawingPoint getPoint1() {
        return point1;
    }

    public DrawingPoint getPoint2() {
        return point2;
    }

    public DrawingPoint getPoint3() {
        return point3;
    }

    public SegmentModel getSegment1() {
        return segment1;
    }

    public SegmentModel getSegment2() {
        return segment2;
    }

    public SegmentModel getSegment3() {
        return segment3;
    }

    public SegmentModel getSegment4() {
        return segment4;
    }

    public SegmentModel getSegment5() {
        return segment5;
    }

    public SegmentModel getSegment6() {
        return segment6;
    }

    public SegmentModel getSegment7() {
        return segment7;
    }

    public SegmentModel getSegment8() {
        return segment8;
    }

    public SegmentModel getSegment9() {
        return segment9;
    }

    @Override
    public HighlighterModel getBackground() {
        return background;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PitchforkModel)) return false;
        PitchforkModel other = (PitchforkModel) o;
        // The reverse canEqual check keeps equality symmetric. None of the nested subclasses
        // overrides canEqual, so whether two of them are equal rests on the compared state, with
        // pitchforkType checked first.
        if (!other.canEqual((Object) this)) return false;
        if (!super.equals(o)) return false;
        // Fields are compared in declaration order, each one null-tolerant: two nulls match, and a
        // single null does not.
        Object this$pitchforkType = this.getPitchforkType();
        Object other$pitchforkType = other.getPitchforkType();
        if (this$pitchforkType == null ? other$pitchforkType != null : !this$pitchforkType.equals(other$pitchforkType))
            return false;
        Object this$point1 = this.getPoint1();
        Object other$point1 = other.getPoint1();
        if (this$point1 == null ? other$point1 != null : !this$point1.equals(other$point1)) return false;
        Object this$point2 = this.getPoint2();
        Object other$point2 = other.getPoint2();
        if (this$point2 == null ? other$point2 != null : !this$point2.equals(other$point2)) return false;
        Object this$point3 = this.getPoint3();
        Object other$point3 = other.getPoint3();
        if (this$point3 == null ? other$point3 != null : !this$point3.equals(other$point3)) return false;
        Object this$segment1 = this.getSegment1();
        Object other$segment1 = other.getSegment1();
        if (this$segment1 == null ? other$segment1 != null : !this$segment1.equals(other$segment1)) return false;
        Object this$segment2 = this.getSegment2();
        Object other$segment2 = other.getSegment2();
        if (this$segment2 == null ? other$segment2 != null : !this$segment2.equals(other$segment2)) return false;
        Object this$segment3 = this.getSegment3();
        Object other$segment3 = other.getSegment3();
        if (this$segment3 == null ? other$segment3 != null : !this$segment3.equals(other$segment3)) return false;
        Object this$segment4 = this.getSegment4();
        Object other$segment4 = other.getSegment4();
        if (this$segment4 == null ? other$segment4 != null : !this$segment4.equals(other$segment4)) return false;
        Object this$segment5 = this.getSegment5();
        Object other$segment5 = other.getSegment5();
        if (this$segment5 == null ? other$segment5 != null : !this$segment5.equals(other$segment5)) return false;
        Object this$segment6 = this.getSegment6();
        Object other$segment6 = other.getSegment6();
        if (this$segment6 == null ? other$segment6 != null : !this$segment6.equals(other$segment6)) return false;
        Object this$segment7 = this.getSegment7();
        Object other$segment7 = other.getSegment7();
        if (this$segment7 == null ? other$segment7 != null : !this$segment7.equals(other$segment7)) return false;
        Object this$segment8 = this.getSegment8();
        Object other$segment8 = other.getSegment8();
        if (this$segment8 == null ? other$segment8 != null : !this$segment8.equals(other$segment8)) return false;
        Object this$segment9 = this.getSegment9();
        Object other$segment9 = other.getSegment9();
        if (this$segment9 == null ? other$segment9 != null : !this$segment9.equals(other$segment9)) return false;
        Object this$background = this.getBackground();
        Object other$background = other.getBackground();
        if (this$background == null ? other$background != null : !this$background.equals(other$background))
            return false;
        return true;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof PitchforkModel;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields in the same order as equals, using multiplier 59 and the constant
        // 43 for null, so models that are equal also hash alike.
        final int PRIME = 59;
        int result = super.hashCode();
        Object $pitchforkType = this.getPitchforkType();
        result = result * PRIME + ($pitchforkType == null ? 43 : $pitchforkType.hashCode());
        Object $point1 = this.getPoint1();
        result = result * PRIME + ($point1 == null ? 43 : $point1.hashCode());
        Object $point2 = this.getPoint2();
        result = result * PRIME + ($point2 == null ? 43 : $point2.hashCode());
        Object $point3 = this.getPoint3();
        result = result * PRIME + ($point3 == null ? 43 : $point3.hashCode());
        Object $segment1 = this.getSegment1();
        result = result * PRIME + ($segment1 == null ? 43 : $segment1.hashCode());
        Object $segment2 = this.getSegment2();
        result = result * PRIME + ($segment2 == null ? 43 : $segment2.hashCode());
        Object $segment3 = this.getSegment3();
        result = result * PRIME + ($segment3 == null ? 43 : $segment3.hashCode());
        Object $segment4 = this.getSegment4();
        result = result * PRIME + ($segment4 == null ? 43 : $segment4.hashCode());
        Object $segment5 = this.getSegment5();
        result = result * PRIME + ($segment5 == null ? 43 : $segment5.hashCode());
        Object $segment6 = this.getSegment6();
        result = result * PRIME + ($segment6 == null ? 43 : $segment6.hashCode());
        Object $segment7 = this.getSegment7();
        result = result * PRIME + ($segment7 == null ? 43 : $segment7.hashCode());
        Object $segment8 = this.getSegment8();
        result = result * PRIME + ($segment8 == null ? 43 : $segment8.hashCode());
        Object $segment9 = this.getSegment9();
        result = result * PRIME + ($segment9 == null ? 43 : $segment9.hashCode());
        Object $background = this.getBackground();
        result = result * PRIME + ($background == null ? 43 : $background.hashCode());
        return result;
    }
}
