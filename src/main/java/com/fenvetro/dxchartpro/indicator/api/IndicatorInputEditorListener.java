package com.fenvetro.dxchartpro.indicator.api;

/**
 * Told when an input editor ends editing.
 */
public interface IndicatorInputEditorListener {
    /**
     * Called from IndicatorInputEditor.stopEditing once for each registration.
     */
    void editingStopped();

    void editingCanceled();
}
