/*
 * Wraps a component in a scroll pane from DxJScrollPaneFactory and optionally sets its preferred
 * size.
 */
package com.fenvetro.dxchartpro.swing.util;

import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJScrollPaneFactory;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

public class JScrollPaneUtils {
    private static final StylesParser STYLES = StylesParser.instantiate();

    private JScrollPaneUtils() {
        // Do not use it, it's util class only
    }

    public static JScrollPane createScrollPane(Component viewportView) {
        // A null dimension leaves the preferred size to the scroll pane and its view.
        return createScrollPane(viewportView, null);
    }

    public static JScrollPane createScrollPane(Component viewportView, Dimension dimension) {
        JScrollPane scrollPane = DxJScrollPaneFactory.createJScrollPane();
        scrollPane.setViewportView(viewportView);

        if (dimension != null) {
            scrollPane.setPreferredSize(dimension);
        }

        // revalidate marks the pane for a new layout pass, so the freshly set view and size are
        // laid out.
        scrollPane.revalidate();

        return scrollPane;
    }
}
