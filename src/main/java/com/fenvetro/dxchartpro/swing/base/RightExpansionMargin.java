package com.fenvetro.dxchartpro.swing.base;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * interface for changing model of the right expansion margin by user
 */
public interface RightExpansionMargin {
    JComponent getComponent();

    /**
     * Implementations may accept null; the default one treats it as 0.
     */
    void setValue(Integer value);

    Integer getValue();

    void setSelected(boolean selected);

    boolean isSelected();

    void addListener(ChangeListener listener);
}
