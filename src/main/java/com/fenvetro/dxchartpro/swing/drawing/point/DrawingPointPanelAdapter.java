/*
 * Describes one editable chart coordinate for the settings panels: a price, a time, flags saying
 * which of the two exist, and a model to listen on for changes.
 */
package com.fenvetro.dxchartpro.swing.drawing.point;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.event.DrawingEvent;

public interface DrawingPointPanelAdapter {
    DrawingPoint getPoint();

    double getPrice();

    void setPrice(double price);

    long getTime();

    void setTime(long time);

    boolean hasPrice();

    boolean hasDateTime();

    SimpleModel<DrawingEvent> getModel();
}
