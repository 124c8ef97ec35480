/*
 * Constants for marking in a property whether a tuning popup was created, stored as 1 or 0.
 */
package com.fenvetro.dxchartpro.swing.chart;

public final class TuningPopupProperties {
    public static final String TUNING_POPUP_CREATED_PROP = "TUNING_POPUP_CREATED_PROP";

    public static final long TUNING_POPUP_CREATED = 1L;

    public static final long TUNING_POPUP_NOT_CREATED = 0L;

    private TuningPopupProperties() {
        // Throwing here blocks instances even when the private constructor is reached through
        // reflection.
        throw new IllegalAccessError();
    }
}
