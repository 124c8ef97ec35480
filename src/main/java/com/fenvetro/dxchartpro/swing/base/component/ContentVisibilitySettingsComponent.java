/*
 * Contract for a settings control that toggles hiding one kind of chart content: it exposes its
 * Swing control, a label key, the hidden state and change notification.
 */
package com.fenvetro.dxchartpro.swing.base.component;

import com.fenvetro.dxchartpro.swing.base.ChangeControlsListener;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public interface ContentVisibilitySettingsComponent extends ChangeListener, ChangeControlsListener {
    JComponent getControl();

    Enum<?> getMessage();

    boolean isHidden();

    void setHidden(boolean hide);

    void addChangeListener(ChangeListener listener);
}
