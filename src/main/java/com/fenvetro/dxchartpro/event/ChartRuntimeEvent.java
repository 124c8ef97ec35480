/*
 * Describes a chart runtime change as a Type value plus a bar index, carrying either a zoom value
 * or an instrument-initialized flag. Each constructor fills at most one of these and leaves the
 * other at 0 or false.
 */
package com.fenvetro.dxchartpro.event;

import com.fenvetro.dxchartpro.base.BaseEvent;

public class ChartRuntimeEvent extends BaseEvent<ChartRuntimeEvent.Type> {
    private final int barIndex;
    private final float zoomValue;
    private final boolean instrumentInitialized;

    public int getBarIndex() {
        return barIndex;
    }

    public float getZoomValue() {
        return zoomValue;
    }

    public boolean isInstrumentInitialized() {
        return instrumentInitialized;
    }

    public ChartRuntimeEvent(Type type, int barIndex) {
        // The int literal 0 widens to float, not boolean, so this call goes to the zoom
        // constructor, giving zoom 0 and instrumentInitialized false.
        this(type, barIndex, 0);
    }

    public ChartRuntimeEvent(Type type, int barIndex, float zoomValue) {
        super(type);
        this.barIndex = barIndex;
        this.zoomValue = zoomValue;
        this.instrumentInitialized = false;
    }

    public ChartRuntimeEvent(Type type, int barIndex, boolean instrumentInitialized) {
        super(type);
        this.barIndex = barIndex;
        this.zoomValue = 0;
        this.instrumentInitialized = instrumentInitialized;
    }

    public enum Type {
        NEW_DATA, VIEWPORT_CHANGE, PIXEL_WIDTH, INSTRUMENT, HAS_VOLUME, VIEWPORT_ZOOM_CHANGE, ADJUST_ZOOM
    }

}
