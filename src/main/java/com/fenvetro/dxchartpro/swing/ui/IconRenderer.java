/*
 * Subclasses supply only getIcon. One label is reused for every cell, so each call resets the
 * icon, text, colours and font.
 */
package com.fenvetro.dxchartpro.swing.ui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * List cell renderer that shows the icon of each item, in the list's selection colours.
 */
public abstract class IconRenderer<E> extends JLabel implements ListCellRenderer<E> {

    protected IconRenderer() {
        // Opaque, so that the selection background set for each cell is actually painted.
        setOpaque(true);
    }

    protected abstract Icon getIcon(E value);

    @Override
    public Component getListCellRendererComponent(JList<? extends E> list, E value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        // A null item gets no icon, and getIcon is not called for it.
        setIcon(value == null ? null : getIcon(value));
        setText(null);
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        setFont(list.getFont());
        return this;
    }
}
