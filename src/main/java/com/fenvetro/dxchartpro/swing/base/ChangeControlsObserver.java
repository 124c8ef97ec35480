/*
 * A Swing change listener that also accepts ChangeControlsListener registrations.
 */
package com.fenvetro.dxchartpro.swing.base;

import javax.swing.event.ChangeListener;

public interface ChangeControlsObserver extends ChangeListener {

    void addChangeControlsListener(ChangeControlsListener listener);

}
