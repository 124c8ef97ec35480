/*
 * Creates horizontal scroll bars registered with the theme under the SCROLLBAR type.
 */
package com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory;

import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;

import java.awt.Adjustable;

import javax.swing.JScrollBar;

public class DxJScrollBarFactory {

    public static JScrollBar createHorizontalScrollBar() {
        // Adjustable.HORIZONTAL has the same value as JScrollBar.HORIZONTAL, so the constructor
        // accepts it.
        final JScrollBar jScrollBar = new JScrollBar(Adjustable.HORIZONTAL);
        ThemeLookAndFeel.addComponent(
                ThemeLookAndFeelComponentType.SCROLLBAR,
                jScrollBar
        );
        return jScrollBar;
    }

    private DxJScrollBarFactory() {
    }
}
