/*
 * Holds a line's width and dash style for drawings and fires DrawingEvent.REPAINT when either
 * setter runs. Both fields are STYLE-group originator state.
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
    private int width;

    @OriginatorState(group = "STYLE")
    private IndicatorPlotLineStyle lineStyle;

    /**
     * Default style: width 1, solid.
     */
    public LineStyle() {
        width = 1;
        lineStyle = IndicatorPlotLineStyle.SOLID;
    }

    public LineStyle(int width, IndicatorPlotLineStyle lineStyle) {
        this.width = width;
        this.lineStyle = lineStyle;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public IndicatorPlotLineStyle getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(IndicatorPlotLineStyle lineStyle) {
        this.lineStyle = lineStyle;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * The no-argument form reports CHANGED, while the setters report REPAINT.
     */
    @Override
    public void fireModelChanged() {
        fireModelChanged(DrawingEvent.CHANGED);
    }

    /**
     * super.clone copies both fields; the style value is shared with the copy, and equals compares
     * it by identity anyway.
     */
    @Override
    public LineStyle clone() throws CloneNotSupportedException {
        return (LineStyle) super.clone();
    }

    /**
     * Two styles are equal when the widths match and the style is the same object; hashCode
     * combines the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LineStyle)) return false;

        LineStyle that = (LineStyle) o;

        if (width != that.width) return false;
        return lineStyle == that.lineStyle;

    }

    @Override
    public int hashCode() {
        int result = width;
        result = 31 * result + (lineStyle != null ? lineStyle.hashCode() : 0);
        return result;
    }
}
