/*
 * Creates JTables over a given model and registers them with the theme for background, selection
 * background and text color.
 */
package com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory;

import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class DxJTableFactory {
    public static JTable createJTable(TableModel tableModel) {
        final JTable jTable = new JTable(tableModel);

        // All three types are passed in a single addComponentWithMultipleTypes call rather than
        // separate addComponent calls.
        ThemeLookAndFeel.addComponentWithMultipleTypes(
                jTable,
                new ThemeLookAndFeelComponentType[]{
                        ThemeLookAndFeelComponentType.APP_BACKGROUND,
                        ThemeLookAndFeelComponentType.APP_SELECTION_BACKGROUND,
                        ThemeLookAndFeelComponentType.APP_TEXT
                }
        );
        return jTable;
    }

    private DxJTableFactory() {
    }
}
