/*
 * Creates a JList over an array, applies an initial selection and registers the list for theme
 * text color.
 */
package com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory;

import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;

import javax.swing.JList;

public class DxJListFactory {
    public static <E> JList createJList(E[] elements, int[] selectedIndices) {
        final JList<E> jList = new JList<>(elements);
        // JList ignores indices outside 0 to size minus 1, so an empty array combined with any
        // indices selects nothing.
        jList.setSelectedIndices(selectedIndices);
        ThemeLookAndFeel.addComponent(
                ThemeLookAndFeelComponentType.APP_TEXT,
                jList
        );
        return jList;
    }

    private DxJListFactory() {
    }
}
