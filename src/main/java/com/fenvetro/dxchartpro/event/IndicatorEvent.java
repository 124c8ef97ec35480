/*
 * Enumerates six indicator event kinds: repainting, recalculation, configuration and removal.
 */
package com.fenvetro.dxchartpro.event;

/**
 * Models indicator events.
 */
public enum IndicatorEvent {
    REPAINT, ACTIVE_DRAWING_CHANGE, RECALCULATE, FORCED_RECALCULATE, CONFIGURE, REMOVE
}
