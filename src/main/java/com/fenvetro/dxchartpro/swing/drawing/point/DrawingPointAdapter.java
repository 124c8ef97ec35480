/*
 * Adapts a full DrawingPoint, which has both a price and a time, to the coordinates-panel adapter
 * by passing every read and write straight to the wrapped point. Both has-checks return true, so
 * the coordinates panel shows price and date-time editors for it.
 */
package com.fenvetro.dxchartpro.swing.drawing.point;

import com.fenvetro.dxchartpro.drawing.DrawingPoint;

public class DrawingPointAdapter implements DrawingPointPanelAdapter {
    /**
     * Returned by both getPoint and getModel.
     */
    private final DrawingPoint point;

    public DrawingPointAdapter(DrawingPoint point) {
        this.point = point;
    }

    @Override
    public DrawingPoint getPoint() {
        return point;
    }

    @Override
    public double getPrice() {
        return point.getPrice();
    }

    @Override
    public void setPrice(double price) {
        point.setPrice(price);
    }

    @Override
    public long getTime() {
        return point.getTime();
    }

    @Override
    public void setTime(long time) {
        point.setTime(time);
    }

    @Override
    public boolean hasPrice()  {
        return true;
    }

    @Override
    public boolean hasDateTime()  {
        return true;
    }

    @Override
    public DrawingPoint getModel() {
        return point;
    }
}
