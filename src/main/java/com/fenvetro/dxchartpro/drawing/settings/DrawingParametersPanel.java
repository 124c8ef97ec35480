package com.fenvetro.dxchartpro.drawing.settings;

/**
 * A panel of labelled drawing settings.
 */
public interface DrawingParametersPanel<S extends SettingComponent<?>> {
    /**
     * Adds the component to the panel under the given label text.
     */
    void addSetting(S component, String label);
}
