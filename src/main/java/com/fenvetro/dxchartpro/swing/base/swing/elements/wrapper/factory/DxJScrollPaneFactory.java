/*
 * Creates borderless scroll panes registered for theme background color. The shorter overloads
 * fill in as-needed scroll bar policies and, for the no-argument one, an empty view.
 */
package com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory;

import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class DxJScrollPaneFactory {
    public static JScrollPane createJScrollPane(Component view, int VizPolicy, int horizontalPolicy) {
        // The first policy argument goes to the vertical scroll bar and the second to the
        // horizontal one, in JScrollPane's constructor order.
        final JScrollPane jScrollPane = new JScrollPane(view, VizPolicy, horizontalPolicy);
        jScrollPane.setBorder(null);
        ThemeLookAndFeel.addComponent(
                ThemeLookAndFeelComponentType.APP_BACKGROUND,
                jScrollPane
        );
        return jScrollPane;
    }

    public static JScrollPane createJScrollPane(Component view) {
        return createJScrollPane(
                view,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
        );
    }

    public static JScrollPane createJScrollPane() {
        // A null view leaves the viewport empty until setViewportView is called.
        return createJScrollPane(null);
    }

    private DxJScrollPaneFactory() {
    }
}
