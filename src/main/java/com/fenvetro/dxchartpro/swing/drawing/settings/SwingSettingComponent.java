/*
 * Holds one Swing component and returns it as the setting's view, letting any JComponent serve
 * where a SettingComponent is expected.
 */
package com.fenvetro.dxchartpro.swing.drawing.settings;

import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;

import javax.swing.JComponent;

public class SwingSettingComponent implements SettingComponent<JComponent> {

    private final JComponent component;

    public SwingSettingComponent(JComponent component) {
        this.component = component;
    }

    @Override
    public JComponent getView() {
        return component;
    }
}
