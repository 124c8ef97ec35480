/*
 * Contract for a popup that shows a given container and reports the object it tunes.
 */
package com.fenvetro.dxchartpro.swing.chart;

import java.awt.Container;
import java.awt.event.ComponentListener;

public interface TuningPopup {

    void addComponentListener(ComponentListener componentListener);

    void showWithContent(Container container);

    Object getTunedObject();
}
