/*
 * Renders list cells, such as the entries of a link-chart combo box, as fixed-size color swatches,
 * one color per LinkMode. A single panel instance is reused for every cell.
 * getListCellRendererComponent records the color for the current value, and paint applies it as
 * the background just before drawing.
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
 * Renderer that renders linking mode by color
 */
public class LinkModeRenderer<E> extends JPanel implements ListCellRenderer<E> {

    /* ============= Fields ============= */
    protected Color comboColor = ColorUtils.getUnlinked();

    /* ============= Constructors ============= */

    /**
     * Constructs LinkModeRenderer and sets border of combobox component
     */
    public LinkModeRenderer() {
        // Border color, thickness and preferred size are read once here; later style changes do
        // not affect an existing renderer.
        StylesParser styles = StylesParser.instantiate();
        setBorder(
                new LineBorder(
                    ColorUtils.getLinkCharComboBoxBorder(),
                    styles.LINK_CHART_COMBOBOX_BORDER_THICKNESS));
        setPreferredSize(
                new Dimension(
                        styles.LINK_CHART_COMBOBOX_WIDTH,
                        styles.LINK_CHART_COMBOBOX_HEIGHT));
    }

    /* ============= Overriden methods ============= */
    @Override
    public Component getListCellRendererComponent(JList<? extends E> list, E value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
        // Values that are not a LinkMode keep the last color set, or the unlinked color if none
        // has been set. Selection and focus do not change the look.
        if (value instanceof LinkMode) {
            LinkMode nextValue = (LinkMode) value;
            comboColor = ColorUtils.getLinkColor(nextValue);
        }
        return this;
    }

    @Override
    public void paint(Graphics g) {
        // The background is set at paint time because one instance serves every cell and
        // comboColor changes between calls.
        setBackground(comboColor);
        super.paint(g);
    }

}
