/*
 * Presents a price level as a coordinate with a price but no time: price reads and writes go to
 * the PriceLevelModel, hasDateTime is false, getTime returns 0, setTime does nothing, and getPoint
 * returns null.
 */
package com.fenvetro.dxchartpro.swing.drawing.point;

import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.PriceLevelModel;

public class DrawingPointPriceLevelAdapter implements DrawingPointPanelAdapter {
    private final PriceLevelModel model;

    public DrawingPointPriceLevelAdapter(PriceLevelModel model) {
        this.model = model;
    }

    @Override
    public DrawingPoint getPoint() {
        return null;
    }

    @Override
    public double getPrice() {
        return model.getPrice();
    }

    @Override
    public void setPrice(double price) {
        model.setPrice(price);
    }

    @Override
    public long getTime() {
        return 0;
    }

    @Override
    public void setTime(long time) {

    }

    @Override
    public boolean hasPrice() {
        return true;
    }

    @Override
    public boolean hasDateTime() {
        return false;
    }

    /**
     * Covariant return: PriceLevelModel must be a SimpleModel of DrawingEvent for this to compile.
     */
    @Override
    public PriceLevelModel getModel() {
        return model;
    }
}
