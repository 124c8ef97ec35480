/*
 * Creates JTextFields registered with ThemeLookAndFeel under APP_BACKGROUND. The private
 * constructor blocks instantiation.
 */
package com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory;

import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;

import javax.swing.JTextField;

public class DxJTextFieldFactory {

    public static JTextField createJTextField() {
        JTextField tf = new JTextField();
        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.APP_BACKGROUND, tf);
        return tf;
    }

    private DxJTextFieldFactory() {}
}
