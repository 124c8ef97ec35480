package com.fenvetro.dxchartpro.base;

/**
 * An edited object that can go back to the state it had when editing began, or to its defaults.
 *
 * @param <T> the type of the edited model
 */
public interface Restorable<T> {

    boolean canRestoreInitialModel();

    void restoreInitialModel();

    boolean isModelChanged();

    boolean hasModelDefaults();

    void resetModelToDefaults();

    boolean isSameAsDefaults();

    /**
     * Stores the current state as the user's own defaults for models of this kind.
     */
    void createCustomDefaults();

    /**
     * Custom defaults are the ones createCustomDefaults stored, kept apart from the model's own
     * defaults.
     */
    boolean hasCustomDefaults();

    void dropCustomDefaults();
}
