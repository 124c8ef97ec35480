/*
 * Holds shared pointer state for a chart: the crosshair position and the component it is over, the
 * price axis width, and a drag start point. Crosshair updates and resets fire CROSSHAIR and width
 * changes fire PRICE_AXIS_WIDTH to the base model's listeners, while drag changes fire nothing.
 */
package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.base.SimpleModel;

public class CursorData<C> extends SimpleModel<CursorData.CursorEvent> {

    /**
     * Stays Integer.MIN_VALUE until setPriceAxisWidth is first called.
     */
    private int priceAxisWidth = Integer.MIN_VALUE;
    /**
     * Null whenever no crosshair is shown; reset sets it back to null.
     */
    private Integer x;
    private C component;
    private int y;
    private boolean dragging;
    private int draggingStartX;
    private int draggingStartY;

    public void setCursorData(int x, int y, C component) {
        this.x = x;
        this.y = y;
        this.component = component;
        fireModelChanged(CursorEvent.CROSSHAIR);
    }

    public void reset(C component) {
        // Only the component that set the crosshair can clear it, so a reset from a component the
        // cursor has already left is ignored.
        if (x != null && this.component == component) {
            x = null;
            this.component = null;
            dragging = false;
            fireModelChanged(CursorEvent.CROSSHAIR);
        }
    }

    public void setPriceAxisWidth(int priceAxisWidth) {
        this.priceAxisWidth = priceAxisWidth;
        fireModelChanged(CursorEvent.PRICE_AXIS_WIDTH);
    }

    public void startDragging(int x, int y) {
        setDragging(true, x, y);
    }

    public void stopDragging() {
        setDragging(false, 0, 0);
    }

    private void setDragging(boolean dragging, int x, int y) {
        // Calling startDragging again while dragging keeps the first start point, and stopDragging
        // sets it to 0,0.
        if (this.dragging != dragging) {
            this.dragging = dragging;
            setDraggingXY(x, y);
        }
    }

    public void setDraggingXY(int x, int y) {
        draggingStartX = x;
        draggingStartY = y;
    }

    public int getPriceAxisWidth() {
        return priceAxisWidth;
    }

    public Integer getX() {
        return x;
    }

    public C getComponent() {
        return component;
    }

    public int getY() {
        return y;
    }

    public boolean isDragging() {
        return dragging;
    }

    public int getDraggingStartX() {
        return draggingStartX;
    }

    public int getDraggingStartY() {
        return draggingStartY;
    }

    public enum CursorEvent { PRICE_AXIS_WIDTH, CROSSHAIR }
}
