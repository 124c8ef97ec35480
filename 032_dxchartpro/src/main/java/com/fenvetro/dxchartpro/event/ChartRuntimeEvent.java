/*
 * Immutable chart runtime event that carries its Type, a bar index and either a zoom value or an
 * instrument-initialized flag, depending on the constructor used.
 */
package com.fenvetro.dxchartpro.event;

import com.fenvetro.dxchartpro.base.BaseEvent;

public class ChartRuntimeEvent extends BaseEvent<ChartRuntimeEvent.Type> {
    private final int barIndex;
    private final int zoomValue;
    private final boolean instrumentInitialized;

    public int getBarIndex() {
        return barIndex;
    }

    public int getZoomValue() {
        return zoomValue;
    }

    public boolean isInstrumentInitialized() {
        return instrumentInitialized;
    }

    public enum Type {
        NEW_DATA,
        VIEWPORT_CHANGE,
        PIXEL_WIDTH,
        INSTRUMENT,
        HAS_VOLUME,
        VIEWPORT_ZOOM_CHANGE,
        ADJUST_ZOOM,
        ;
    }


    /**
     * This form delegates with a zoom value of 0, and the flag becomes false.
     */
    public ChartRuntimeEvent(Type type, int barIndex) {
        this(type, barIndex, 0);
    }

    /**
     * The initialized flag is always false in this form.
     */
    public ChartRuntimeEvent(Type type, int barIndex, int zoomValue) {
        super(type);
        this.barIndex = barIndex;
        this.zoomValue = zoomValue;
        this.instrumentInitialized = false;
    }

    /**
     * The zoom value is always 0 in this form; only the flag is taken from the caller.
     */
    public ChartRuntimeEvent(Type type, int barIndex, boolean initialized) {
        super(type);
        this.barIndex = barIndex;
        this.zoomValue = 0;
        this.instrumentInitialized = initialized;
    }
}
