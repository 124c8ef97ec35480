package com.fenvetro.dxchartpro.drawing;

/**
 * A setting that can be switched on and off.
 */
public interface ToggleableModel {
    /**
     * True while the setting is switched on.
     */
    boolean isEnabled();

    void setEnabled(boolean enabled);
}
