/*
 * Contract for a control that edits the chart's top and bottom padding, reports user changes, and
 * can set both values at once.
 */
package com.fenvetro.dxchartpro.swing.base.component;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public interface PaddingSettingsComponent extends ChangeListener {
    JComponent getComponent();

    Integer getTopPadding();

    Integer getBottomPadding();

    void setPaddings(Integer topPadding, Integer bottomPadding);

    void addChangeListener(ChangeListener listener);
}
