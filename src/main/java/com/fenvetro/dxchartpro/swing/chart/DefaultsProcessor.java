/*
 * Declares the three defaults operations and enabled flags that DefaultsController drives;
 * setSelectedModel and updateActionsState are optional no-ops.
 */
package com.fenvetro.dxchartpro.swing.chart;

public interface DefaultsProcessor<T> {
    default void setSelectedModel(T model) {}

    void saveAsDefault();
    void resetDefaultsToFactory();
    void resetToDefaults();
    default void updateActionsState() {}

    boolean isSaveAsDefaultsEnabled();
    boolean isResetDefaultsToFactoryEnabled();
    boolean isResetToDefaultsEnabled();
}
