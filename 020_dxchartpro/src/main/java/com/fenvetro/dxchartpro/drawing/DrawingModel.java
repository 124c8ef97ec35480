/*
 * Abstract base for chart drawings: each subclass reports its drawing type, may list the prices it
 * spans, and announces edits through the shared event model, with CHANGED as the default event.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public abstract class DrawingModel extends SimpleModel<DrawingEvent> implements Serializable {

    /**
     * NaN and -1 mark an unset price and time, the same values a new DrawingPoint starts with.
     */
    public static final double DEFAULT_PRICE = Double.NaN;

    public static final long DEFAULT_TIME = -1;

    public abstract DrawingType getType();

    public List<Double> getPrices() {
        return Collections.emptyList();
    }

    @Override
    public void fireModelChanged() {
        fireModelChanged(DrawingEvent.CHANGED);
    }

    @Override
    public DrawingModel clone() throws CloneNotSupportedException {
        return (DrawingModel) super.clone();
    }
}
