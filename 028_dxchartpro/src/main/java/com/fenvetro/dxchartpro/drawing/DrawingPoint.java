/*
 * Holds one anchor of a chart drawing: a price, a time, a marker style and an extended flag,
 * tagged in COORDINATES and STYLE state groups. Each setter stores its value, then sends listeners
 * a REPAINT event, even when the value is unchanged. A point counts as placed only once both price
 * and time are set.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;

@Originator
public class DrawingPoint extends SimpleModel<DrawingEvent> {

    /**
     * NaN here and -1 for time are the unset markers that isValid tests for.
     */
    @OriginatorState(group = "COORDINATES")
    private double price = Double.NaN;
    @OriginatorState(group = "COORDINATES")
    private long time = -1;
    @OriginatorState(group = "STYLE")
    private DrawingMarkerStyle markerStyle = DrawingMarkerStyle.NO;
    @OriginatorState(group = "STYLE")
    private boolean extended;

    public DrawingPoint() {
    }

    public DrawingPoint(boolean extended) {
        this.extended = extended;
    }

    public DrawingPoint(DrawingMarkerStyle markerStyle, boolean extended) {
        this.markerStyle = markerStyle;
        this.extended = extended;
    }

    public void setMarkerStyle(DrawingMarkerStyle markerStyle) {
        this.markerStyle = markerStyle;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setPrice(double price) {
        this.price = price;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setTime(long time) {
        this.time = time;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setExtended(boolean extended) {
        this.extended = extended;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * Routes the no-argument notification to CHANGED, which is a different event from the REPAINT
     * the setters send.
     */
    @Override
    public void fireModelChanged() {
        fireModelChanged(DrawingEvent.CHANGED);
    }

    /**
     * Time must be strictly positive, so both the default -1 and 0 fail, while price 1.5 with time
     * 1000 passes.
     */
    public boolean isValid() {
        return !Double.isNaN(price) && time > 0;
    }

    @Override
    public DrawingPoint clone() throws CloneNotSupportedException {
        return (DrawingPoint)super.clone();
    }

    @Override
    public String toString() {
        return "DrawingPoint{" +
            "price=" + price +
            ", time=" + time +
            ", markerStyle=" + markerStyle +
            ", extended=" + extended +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DrawingPoint)) {
            return false;
        }
        DrawingPoint that = (DrawingPoint) o;
        // Double.compare treats NaN as equal to NaN, so two points with unset prices can still be
        // equal, and it tells 0.0 apart from -0.0.
        if (Double.compare(that.price, price) != 0) {
            return false;
        }
        if (time != that.time) {
            return false;
        }
        if (extended != that.extended) {
            return false;
        }
        return markerStyle == that.markerStyle;
    }

    @Override
    public int hashCode() {
        // Uses the bit pattern that Double.compare relies on, which keeps hashes consistent with
        // equals; each long is folded by XOR of its high and low 32 bits.
        long temp = Double.doubleToLongBits(price);
        int result = (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (time ^ (time >>> 32));
        // The null check covers a style set to null through setMarkerStyle.
        result = 31 * result + (markerStyle != null ? markerStyle.hashCode() : 0);
        result = 31 * result + (extended ? 1 : 0);
        return result;
    }

    public double getPrice() {
        return price;
    }

    public long getTime() {
        return time;
    }

    public DrawingMarkerStyle getMarkerStyle() {
        return markerStyle;
    }

    public boolean isExtended() {
        return extended;
    }
}
