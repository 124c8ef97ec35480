package com.fenvetro.dxchartpro.swing.util;

import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJScrollPaneFactory;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

/**
 * Util class in order to help with creation {@link JScrollPane}s. Creates scroll pane with specified component as
 * viewport and scroll pane's default preferred size.
 */
public class JScrollPaneUtils {

    /**
     * Shared style values; the scroll pane size below is read from this instance.
     */
    private static final StylesParser STYLES = StylesParser.instantiate();

    private JScrollPaneUtils() {

    }

    /**
     * Every pane made here gets the same preferred size from the indicators panel styles, whatever
     * the component's own size. Each call wraps the component in a new pane.
     */
    public static JScrollPane createScrollPane(Component inputsPanel) {
        JScrollPane scrollPane = DxJScrollPaneFactory.createJScrollPane();
        scrollPane.setViewportView(inputsPanel);
        scrollPane.setPreferredSize(new Dimension(STYLES.INDICATORS_PANEL_SETTINGS_SCROLL_PANE_WIDTH,
                STYLES.INDICATORS_PANEL_SETTINGS_SCROLL_PANE_HEIGHT));
        // Asks for a new layout pass after the view and preferred size change.
        scrollPane.revalidate();
        return scrollPane;
    }
}
