package com.fenvetro.dxchartpro.event;

/**
 * Event of a drawing model: REPAINT when only its look changed, CHANGED when its data changed.
 */
public enum DrawingEvent {
    /**
     * Only the look changed, so the model's data need not be reread.
     */
    REPAINT,
    CHANGED
}
