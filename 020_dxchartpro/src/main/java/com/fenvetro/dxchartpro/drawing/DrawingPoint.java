/*
 * One anchor of a drawing: a price and time coordinate plus a marker style and an extended flag.
 * Each setter stores its value and fires a REPAINT event, while the no-argument fireModelChanged
 * sends CHANGED. Fields are tagged into COORDINATES and STYLE groups, and equals and hashCode
 * compare all four of them.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;

@Originator
public class DrawingPoint extends SimpleModel<DrawingEvent> {
    /**
     * Starts at NaN, meaning no price yet, which matches DrawingModel.DEFAULT_PRICE.
     */
    @OriginatorState(group = "COORDINATES")
    private double price = Double.NaN;
    /**
     * Starts at -1, meaning no time yet, which matches DrawingModel.DEFAULT_TIME.
     */
    @OriginatorState(group = "COORDINATES")
    private long time = -1L;
    @OriginatorState(group = "STYLE")
    private DrawingMarkerStyle markerStyle = DrawingMarkerStyle.NO;
    @OriginatorState(group = "STYLE")
    private boolean extended = false;

    public DrawingPoint() {}

    public DrawingPoint(boolean extended) {
        this.extended = extended;
    }

    public DrawingPoint(DrawingMarkerStyle markerStyle, boolean extended) {
        this.markerStyle = markerStyle;
        this.extended = extended;
    }

    public DrawingMarkerStyle getMarkerStyle() {
        return markerStyle;
    }

    public void setMarkerStyle(DrawingMarkerStyle markerStyle) {
        this.markerStyle = markerStyle;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public double getPrice() {
        return price;
    }

    /**
     * Fires REPAINT on every call, even when the price is unchanged; the other setters do the
     * same.
     */
    public void setPrice(double price) {
        this.price = price;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public boolean isExtended() {
        return extended;
    }

    public void setExtended(boolean extended) {
        this.extended = extended;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public void fireModelChanged() {
        fireModelChanged(DrawingEvent.CHANGED);
    }

    @Override
    public DrawingPoint clone() throws CloneNotSupportedException {
        return (DrawingPoint) super.clone();
    }

    @Override
    public String toString() {
        return "DrawingPoint{" +
                "price=" + price +
                ", time=" + time +
                ", markerStyle=" + markerStyle +
                ", extended=" + extended + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DrawingPoint)) return false;

        DrawingPoint that = (DrawingPoint) o;

        // Double.compare treats two NaN prices as equal, so two unset points match, but it tells
        // 0.0 apart from -0.0.
        if (Double.compare(that.price, price) != 0) return false;
        if (time != that.time) return false;
        if (extended != that.extended) return false;
        // Enum constants are singletons, so an identity check is enough here.
        return markerStyle == that.markerStyle;
    }

    @Override
    public int hashCode() {
        long temp;
        // Folds the 64-bit price bits and time into ints by XOR of their high and low halves, then
        // mixes each field in with factor 31; doubleToLongBits gives every NaN the same bits, in
        // step with equals. Example: time -1 gives -1 ^ 0x00000000FFFFFFFF = 0xFFFFFFFF00000000,
        // whose low int is 0, so an unset time adds nothing before the multiply.
        temp = Double.doubleToLongBits(price);
        int result = (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + (markerStyle != null ? markerStyle.hashCode() : 0);
        result = 31 * result + (extended ? 1 : 0);
        return result;
    }
}
