/*
 * Carries one chart runtime notification: a Type plus a bar index, a zoom value and an
 * instrument-initialized flag, all fixed at construction. Each constructor fills only the values
 * its case needs and sets the rest to 0 or false.
 */
package com.fenvetro.dxchartpro.event;

import com.fenvetro.dxchartpro.base.BaseEvent;

public class ChartRuntimeEvent extends BaseEvent<ChartRuntimeEvent.Type> {
    public enum Type {
        NEW_DATA,
        VIEWPORT_CHANGE,
        PIXEL_WIDTH,
        INSTRUMENT, // when the instrument to show is changed
        HAS_VOLUME, // when the volume presence changed
        VIEWPORT_ZOOM_CHANGE // zoom event
    }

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

    /**
     * Shorthand for an event without zoom: zoomValue becomes 0 and instrumentInitialized false.
     */
    public ChartRuntimeEvent(Type type, int index) {
        this(type, index, 0);
    }

    public ChartRuntimeEvent(Type type, int index, int zoomValue) {
        super(type);
        this.barIndex = index;
        this.zoomValue = zoomValue;
        instrumentInitialized = false;
    }

    /**
     * The variant that carries the initialized flag; zoomValue is always 0 here.
     */
    public ChartRuntimeEvent(Type type, int index, boolean initialized) {
        super(type);
        this.barIndex = index;
        this.zoomValue = 0;
        instrumentInitialized = initialized;
    }

}
