/*
 * Presents a time level as a coordinate with a time but no price: time reads and writes go to the
 * TimeLevelModel, hasPrice is false, getPrice returns 0, setPrice does nothing, and getPoint
 * returns null.
 */
package com.fenvetro.dxchartpro.swing.drawing.point;

import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.TimeLevelModel;

public class DrawingPointTimeLevelAdapter implements DrawingPointPanelAdapter {
    private final TimeLevelModel model;

    public DrawingPointTimeLevelAdapter(TimeLevelModel model) {
        this.model = model;
    }

    @Override
    public DrawingPoint getPoint() {
        return null;
    }

    @Override
    public double getPrice() {
        return 0;
    }

    @Override
    public void setPrice(double price) {

    }

    @Override
    public long getTime() {
        return model.getTime();
    }

    @Override
    public void setTime(long time) {
        model.setTime(time);
    }

    @Override
    public boolean hasPrice() {
        return false;
    }

    @Override
    public boolean hasDateTime() {
        return true;
    }

    /**
     * Covariant return: TimeLevelModel must be a SimpleModel of DrawingEvent for this to compile.
     */
    @Override
    public TimeLevelModel getModel() {
        return model;
    }
}
