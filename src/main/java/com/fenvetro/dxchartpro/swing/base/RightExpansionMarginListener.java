package com.fenvetro.dxchartpro.swing.base;

import javax.swing.event.ChangeEvent;

/**
 * listener of model changing of the right expansion margin
 */
public interface RightExpansionMarginListener {
    /**
     * The event carries only its source; read the new margin state from the component.
     */
    void onRightExpansionMarginChanged(ChangeEvent e);
}
