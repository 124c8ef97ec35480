/*
 * Combo box delegate whose only change is the arrow button: it takes the button background from
 * "Button.background" and gives it a one-pixel line border in "ComboBox.background".
 */
package com.fenvetro.dxchartpro.swing.theme.ui;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class ThemeComboBoxUI extends BasicComboBoxUI {

    public static ComponentUI createUI(JComponent c) {
        return new ThemeComboBoxUI();
    }

    @Override
    protected JButton createArrowButton() {
        JButton button = super.createArrowButton();
        button.setBackground(UIManager.getColor("Button.background"));
        // A border in the combo's own background color blends the button's edge into the box.
        button.setBorder(BorderFactory.createLineBorder(UIManager.getColor("ComboBox.background"), 1));
        return button;
    }

}
