/*
 * Models a rectangle drawing from two corner points on the two-point base, plus a highlighter
 * style that equality and hashing take into account. normalize rewrites the corners into one fixed
 * order, and setHighlighter fires a repaint event after swapping the style.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

@Originator
public class RectangleModel extends BaseTwoPointsLineModel {

    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.RECTANGLE);

    /**
     * Starts as new HighlighterModel(true); setHighlighter may replace it with null, which equals
     * and hashCode both accept.
     */
    @OriginatorState(group = "STYLE")
    private HighlighterModel highlighter = new HighlighterModel(true);

    public RectangleModel() {}

    public RectangleModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    public void setHighlighter(HighlighterModel highlighter) {
        this.highlighter = highlighter;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public void normalize() {
        DrawingPoint secondPoint = getSecondPoint();
        DrawingPoint firstPoint = getFirstPoint();

        // All four bounds are read before any point is written, because writing the first point
        // earlier would change what the later comparisons see. Example: first (time 200, price 10)
        // and second (time 100, price 20) become first (100, 20) and second (200, 10), that is
        // earliest time with highest price, then latest time with lowest price.
        long time1 = Math.min(firstPoint.getTime(), secondPoint.getTime());
        long time2 = Math.max(firstPoint.getTime(), secondPoint.getTime());

        double price1 = Math.max(firstPoint.getPrice(), secondPoint.getPrice());
        double price2 = Math.min(firstPoint.getPrice(), secondPoint.getPrice());

        firstPoint.setPrice(price1);
        firstPoint.setTime(time1);

        secondPoint.setPrice(price2);
        secondPoint.setTime(time2);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    public HighlighterModel getHighlighter() {
        return highlighter;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RectangleModel)) return false;
        RectangleModel other = (RectangleModel) o;
        if (!other.canEqual((Object) this)) return false;
        if (!super.equals(o)) return false;
        Object this$highlighter = this.getHighlighter();
        Object other$highlighter = other.getHighlighter();
        if (this$highlighter == null ? other$highlighter != null : !this$highlighter.equals(other$highlighter))
            return false;
        return true;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof RectangleModel;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        Object $highlighter = this.getHighlighter();
        // A null highlighter adds the constant 43, so hashing matches the null-tolerant comparison
        // in equals.
        result = result * PRIME + ($highlighter == null ? 43 : $highlighter.hashCode());
        return result;
    }
}
