package com.fenvetro.dxchartpro.event;

public enum IndicatorEvent {
    /** Repaint event, sends when indicator should repaint */
    REPAINT,
    /** ATTENTION: ONLY FOR DATA BOXES! */
    REPAINT_DATABOX,
    /** Active indicator drawing changed, sends in case of active indicator drawing became inactive and vice versa. */
    ACTIVE_DRAWING_CHANGE,
    /** Recalculate event, sends when indicator should recalculate */
    RECALCULATE,
    /** Forced recalculate event */
    FORCED_RECALCULATE,
    /** Update parameters of indicator, appearance, calculation etc  */
    CONFIGURE,
    /** Sends when indicator model has been removed */
    REMOVE
}
