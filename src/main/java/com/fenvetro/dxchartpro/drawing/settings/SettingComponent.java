package com.fenvetro.dxchartpro.drawing.settings;

/**
 * A control of the drawing settings, shown through its view.
 */
public interface SettingComponent<T> {
    /**
     * Returns the object the panel shows for this control; its type is left to T.
     */
    T getView();
}
