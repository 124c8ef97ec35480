/*
 * Forwards mouse-move events from a data-box component to its enclosing IndicatorsComponent, so
 * the ancestor still receives pointer movement made over the box.
 */
package com.fenvetro.dxchartpro.swing.ui.databox;

import com.fenvetro.dxchartpro.swing.subgraph.IndicatorsComponent;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public final class DataboxUtils {
    public static void setMouseMovedEventsToIndicatorsComponentDispatch(Component component) {
        component.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // The same event object is dispatched to the nearest IndicatorsComponent ancestor;
                // with no such ancestor the event is dropped.
                Component ic = SwingUtilities.getAncestorOfClass(IndicatorsComponent.class, e.getComponent());
                if (ic != null) {
                    ic.dispatchEvent(e);
                }
            }
        });
    }

    private DataboxUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
