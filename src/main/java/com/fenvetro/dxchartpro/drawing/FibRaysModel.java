/*
 * Two-point Fibonacci rays model holding twelve fixed segment levels from -1 to 1.618, plus
 * coefficient visibility and background style. getSegments exposes the twelve fields as one
 * ordered list, setSegments writes a list back position by position, and cloneSegments returns
 * copies for editing. All style fields belong to the STYLE originator group, and each setter fires
 * a REPAINT event after its change.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsLineModel;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Originator
@EqualsAndHashCode(callSuper = true)
public class FibRaysModel extends BaseTwoPointsLineModel implements DrawingWithSegments, DrawingWithBackground {

    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.FIBONACCI_RAYS);

    /**
     * Lombok generates the getter, while the setter below is written by hand so it also fires a
     * repaint.
     */
    @Getter
    @OriginatorState(group = "STYLE")
    private CheckboxModel coefficientsVisible = new CheckboxModel(true);

    @Getter
    @OriginatorState(group = "STYLE")
    private HighlighterModel background = new HighlighterModel(true);

    /**
     * The middle argument is each ray's coefficient; only the 0.382, 0.5 and 0.618 levels start
     * with the last argument true, and the rest start false.
     */
    @OriginatorState(group = "STYLE")
    private SegmentModel segment1 = new SegmentModel(chartSettings, -1, false);

    @OriginatorState(group = "STYLE")
    private SegmentModel segment2 = new SegmentModel(chartSettings, -0.618f, false);

    @OriginatorState(group = "STYLE")
    private SegmentModel segment3 = new SegmentModel(chartSettings, -0.5f, false);

    @OriginatorState(group = "STYLE")
    private SegmentModel segment4 = new SegmentModel(chartSettings, -0.382f, false);

    @OriginatorState(group = "STYLE")
    private SegmentModel segment5 = new SegmentModel(chartSettings, -0.236f, false);

    @OriginatorState(group = "STYLE")
    private SegmentModel segment6 = new SegmentModel(chartSettings, 0, false);

    @OriginatorState(group = "STYLE")
    private SegmentModel segment7 = new SegmentModel(chartSettings, 0.236f, false);

    @OriginatorState(group = "STYLE")
    private SegmentModel segment8 = new SegmentModel(chartSettings, 0.382f, true);

    @OriginatorState(group = "STYLE")
    private SegmentModel segment9 = new SegmentModel(chartSettings, 0.5f, true);

    @OriginatorState(group = "STYLE")
    private SegmentModel segment10 = new SegmentModel(chartSettings, 0.618f, true);

    @OriginatorState(group = "STYLE")
    private SegmentModel segment11 = new SegmentModel(chartSettings, 1, false);

    @OriginatorState(group = "STYLE")
    private SegmentModel segment12 = new SegmentModel(chartSettings, 1.618f, false);

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    public FibRaysModel() {
    }

    public FibRaysModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public List<SegmentModel> getSegments() {
        // The order follows the field numbering, which setSegments relies on when mapping indices
        // back. Arrays.asList returns a fixed-size view, so adding or removing elements throws.
        return Arrays.asList(segment1, segment2, segment3, segment4, segment5, segment6, segment7, segment8, segment9, segment10, segment11, segment12);
    }

    public List<SegmentModel> cloneSegments() {
        List<SegmentModel> cloned = new ArrayList<>(getSegments().size());
        for (SegmentModel sm : getSegments()) {
            try {
                // A segment whose clone throws CloneNotSupportedException is skipped, so the
                // result can be shorter than twelve and later entries shift down.
                cloned.add((SegmentModel) sm.clone());
            } catch (CloneNotSupportedException ignored) {
            }
        }
        return cloned;
    }

    public void setSegments(List<SegmentModel> segments) {
        // Positions beyond the list's size keep their current segment; for example, a five-element
        // list replaces segment1 to segment5 and leaves segment6 to segment12 unchanged. Elements
        // past index 11 are ignored.
        int segmentsSize = segments.size();
        segment1 = segmentsSize > 0 ? segments.get(0) : segment1;
        segment2 = segmentsSize > 1 ? segments.get(1) : segment2;
        segment3 = segmentsSize > 2 ? segments.get(2) : segment3;
        segment4 = segmentsSize > 3 ? segments.get(3) : segment4;
        segment5 = segmentsSize > 4 ? segments.get(4) : segment5;
        segment6 = segmentsSize > 5 ? segments.get(5) : segment6;
        segment7 = segmentsSize > 6 ? segments.get(6) : segment7;
        segment8 = segmentsSize > 7 ? segments.get(7) : segment8;
        segment9 = segmentsSize > 8 ? segments.get(8) : segment9;
        segment10 = segmentsSize > 9 ? segments.get(9) : segment10;
        segment11 = segmentsSize > 10 ? segments.get(10) : segment11;
        segment12 = segmentsSize > 11 ? segments.get(11) : segment12;
        // A single repaint is fired after all twelve assignments rather than one per segment.
        fireModelChanged(DrawingEvent.REPAINT);
    }
    
    public void setCoefficientsVisible(CheckboxModel coefficientsVisible) {
        this.coefficientsVisible = coefficientsVisible;
        // Fires REPAINT so that listeners redraw with the new visibility.
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public void setBackground(HighlighterModel background) {
        this.background = background;
        fireModelChanged(DrawingEvent.REPAINT);
    }
}
