/*
 * Paints each link-mode entry of a combo box as a bordered, fixed-size panel filled with that
 * mode's color. One panel serves every cell: getListCellRendererComponent stores the color for the
 * value and returns the panel itself, and paint then applies that color as background.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.LinkMode;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.util.ColorUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.LineBorder;

/**
 * Provider of color renderer for the combobox choosing link mode
 */

public class LinkModeRenderer<E> extends JPanel implements ListCellRenderer<E> {
    /**
     * Starts as the unlinked color; a value that is not a LinkMode keeps whatever color the
     * previous cell left here.
     */
    protected Color comboColor = ColorUtils.UNLINKED;

    public LinkModeRenderer() {
        StylesParser styles = StylesParser.instantiate();
        setBorder(new LineBorder(ColorUtils.LINK_CHART_COMBOBOX_BORDER, styles.LINK_CHART_COMBOBOX_BORDER_THICKNESS));
        setPreferredSize(new Dimension(styles.LINK_CHART_COMBOBOX_WIDTH, styles.LINK_CHART_COMBOBOX_HEIGHT));
    }

    public Component getListCellRendererComponent(JList<? extends E> list,
            E value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
        if (value instanceof LinkMode) {
            LinkMode nextValue = (LinkMode) value;
            comboColor = ColorUtils.getLinkColor(nextValue);
        }
        return this;
    }

    public void paint(Graphics g) {
        // Set here so the shared panel shows the color stored for the cell being painted.
        setBackground(comboColor);
        super.paint(g);
    }
}
