package com.fenvetro.dxchartpro.event;

import com.fenvetro.dxchartpro.base.BaseEvent;
import com.fenvetro.dxchartpro.drawing.DrawingType;

import java.util.Collection;
import java.util.Collections;

/**
 * Event of the external drawing data: every model of a drawing type was replaced (RESET), or some
 * models of it were updated or removed (UPDATED), by their ids.
 */
public class ExternalDrawingEvent extends BaseEvent<ExternalDrawingEvent.Type> {

    public enum Type {
        RESET,
        UPDATED
    }

    private final DrawingType drawingType;
    private final Collection<Object> updated;
    private final Collection<Object> removed;

    private ExternalDrawingEvent(Type type, DrawingType drawingType, Collection<Object> updated, Collection<Object> removed) {
        super(type);
        this.drawingType = drawingType;
        this.updated = updated;
        this.removed = removed;
    }

    public static ExternalDrawingEvent createResetEvent(DrawingType drawingType) {
        // A reset carries empty id lists, since every model of the type is replaced.
        return new ExternalDrawingEvent(Type.RESET, drawingType, Collections.emptyList(), Collections.emptyList());
    }

    public static ExternalDrawingEvent createUpdateEvent(DrawingType drawingType, Collection<Object> updated, Collection<Object> removed) {
        // The id collections are stored as passed, not copied.
        return new ExternalDrawingEvent(Type.UPDATED, drawingType, updated, removed);
    }
}
