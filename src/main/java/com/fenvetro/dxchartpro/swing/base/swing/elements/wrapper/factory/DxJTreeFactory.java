/*
 * Registers a JTree created elsewhere with the theme for background, text and selection background
 * colors, using three separate addComponent calls.
 */
package com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory;

import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;

import javax.swing.JTree;

public class DxJTreeFactory {
    /**
     * Nothing here checks for duplicates, so calling this twice on one tree registers it twice.
     */
    public static void addJTreeToThemeComponents(JTree jTree) {
        ThemeLookAndFeel.addComponent(
                ThemeLookAndFeelComponentType.APP_BACKGROUND,
                jTree
        );

        ThemeLookAndFeel.addComponent(
                ThemeLookAndFeelComponentType.APP_TEXT,
                jTree
        );

        ThemeLookAndFeel.addComponent(
                ThemeLookAndFeelComponentType.APP_SELECTION_BACKGROUND,
                jTree
        );

    }

    private DxJTreeFactory() {
    }
}
