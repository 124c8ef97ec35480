/*
 * Holds a drawing line's width and dash style as an observable model whose fields are tagged with
 * the STYLE originator-state group. Each setter stores its value and then notifies listeners with
 * a REPAINT event. The parameterless change notification is redirected to a CHANGED event.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;

@Originator
public class LineStyle extends SimpleModel<DrawingEvent> {
    @OriginatorState(group = "STYLE")
    private int width = 1;
    @OriginatorState(group = "STYLE")
    private IndicatorPlotLineStyle lineStyle = IndicatorPlotLineStyle.SOLID;

    public LineStyle() {
    }

    /**
     * Assigns both fields directly and fires no event, so listeners learn nothing about
     * construction-time values.
     */
    public LineStyle(int width, IndicatorPlotLineStyle lineStyle) {
        this.width = width;
        this.lineStyle = lineStyle;
    }

    /**
     * No check against the current value, so setting the same width still fires a REPAINT event;
     * no range check either.
     */
    public void setWidth(int width) {
        this.width = width;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setLineStyle(IndicatorPlotLineStyle lineStyle) {
        this.lineStyle = lineStyle;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * Any caller using the generic notification gets CHANGED rather than the REPAINT sent by the
     * setters.
     */
    @Override
    public void fireModelChanged() {
        fireModelChanged(DrawingEvent.CHANGED);
    }

    @Override
    public LineStyle clone() throws CloneNotSupportedException {
        return (LineStyle) super.clone();
    }

    public int getWidth() {
        return width;
    }

    public IndicatorPlotLineStyle getLineStyle() {
        return lineStyle;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof LineStyle)) return false;
        final LineStyle other = (LineStyle) o;
        // canEqual lets a subclass that overrides it refuse equality with a plain LineStyle, which
        // keeps equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        if (this.getWidth() != other.getWidth()) return false;
        final Object this$lineStyle = this.getLineStyle();
        final Object other$lineStyle = other.getLineStyle();
        if (this$lineStyle == null ? other$lineStyle != null : !this$lineStyle.equals(other$lineStyle)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof LineStyle;
    }

    @Override
    public int hashCode() {
        // Example: width 1 with a null style gives (1*59+1)*59+43 = 3583.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getWidth();
        final Object $lineStyle = this.getLineStyle();
        result = result * PRIME + ($lineStyle == null ? 43 : $lineStyle.hashCode());
        return result;
    }
}
