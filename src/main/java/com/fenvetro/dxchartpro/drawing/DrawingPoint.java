/*
 * Observable value holding one anchor of a drawing: its price and time coordinates, a marker style
 * and an extended flag. Each setter stores its value and fires a REPAINT event, while the
 * no-argument fireModelChanged reports CHANGED instead. A new point starts with a NaN price and
 * time -1, which isValid rejects, so an unplaced point can be told apart from a placed one.
 * Equality and hashing cover all four fields.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;

/**
 * Coordinates and style of a point on drawing.
 */
@Originator
public class DrawingPoint extends SimpleModel<DrawingEvent> {

    @OriginatorState(group = "COORDINATES")
    private double price = Double.NaN;

    /**
     * -1 marks an unset time; isValid also rejects 0 because it requires time > 0.
     */
    @OriginatorState(group = "COORDINATES")
    private long time = -1;

    @OriginatorState(group = "STYLE")
    private DrawingMarkerStyle markerStyle = DrawingMarkerStyle.NO;

    @OriginatorState(group = "STYLE")
    private boolean extended;

    public DrawingPoint() {
    }

    public DrawingPoint(final boolean extended) {
        this.extended = extended;
    }

    public DrawingPoint(final DrawingMarkerStyle markerStyle, final boolean extended) {
        this.markerStyle = markerStyle;
        this.extended = extended;
    }

    public DrawingPoint(final double price, final long time) {
        this.price = price;
        this.time = time;
    }

    public void setMarkerStyle(final DrawingMarkerStyle markerStyle) {
        this.markerStyle = markerStyle;
        this.fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setPrice(final double price) {
        this.price = price;
        this.fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setTime(final long time) {
        this.time = time;
        this.fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setExtended(final boolean extended) {
        this.extended = extended;
        this.fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public void fireModelChanged() {
        this.fireModelChanged(DrawingEvent.CHANGED);
    }

    /**
     * Example: a point built with price 10.5 and time 0 is still invalid, and so is one with a
     * positive time but a NaN price.
     */
    public boolean isValid() {
        return !Double.isNaN(price) && time > 0;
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
        final DrawingPoint that = (DrawingPoint) o;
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

    /**
     * Combines the same four fields as equals and hashes the price by its bit pattern, so the hash
     * agrees with the Double.compare test in equals.
     */
    @Override
    public int hashCode() {
        final long temp = Double.doubleToLongBits(price);
        int result = (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (time ^ (time >>> 32));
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
