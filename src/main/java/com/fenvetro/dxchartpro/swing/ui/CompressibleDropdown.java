/*
 * A combo box that a layout can compress by switching between two renderers. Rate 0 uses a
 * renderer that sets each item's text; rate 1 uses one that sets no text. The constructor measures
 * the preferred size under each renderer and caches both, then leaves the text renderer installed.
 * shrink swaps the renderer, and getCompressedSize returns the cached size for that rate.
 * Subclasses supply each item's text and icon, and both renderers take tooltips from getTooltip.
 */
package com.fenvetro.dxchartpro.swing.ui;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.Tooltipped;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public abstract class CompressibleDropdown<E extends Tooltipped> extends JComboBox<E> implements CompressibleComponent {
    /**
     * The index is the compression rate: [0] is the preferred size with the text renderer and [1]
     * is the size with the icon renderer. Any other rate makes getCompressedSize throw
     * ArrayIndexOutOfBoundsException.
     */
    private final Dimension[] compressedDimensions = new Dimension[2];

    private final ListCellRenderer<? super E> textRenderer = new TextRenderer();

    protected abstract String getText(E item);

    protected abstract Icon getIcon(E item);

    private final ListCellRenderer<? super E> iconRenderer = new MyIconRenderer();

    public CompressibleDropdown(ComboBoxModel<E> model) {
        this.setModel(model);
        // The icon size is measured first so that the text renderer is the one left installed.
        // Reversing these steps would make the box start in its compressed look.
        setRenderer(iconRenderer);
        compressedDimensions[1] = getPreferredSize();
        setRenderer(textRenderer);
        compressedDimensions[0] = getPreferredSize();
    }

    @Override
    public void shrink(int rate) {
        // Every nonzero rate, negative ones included, selects the icon renderer.
        setRenderer(rate == 0 ? textRenderer : iconRenderer);
    }

    @Override
    public Dimension getCompressedSize(int rate) {
        return compressedDimensions[rate];
    }

    @Override
    public int getMaximumRate() {
        // This matches the two cached sizes, so the valid rates are 0 and 1.
        return 1;
    }

    private class MyIconRenderer extends IconRenderer<E> {
        @Override
        protected Icon getIcon(E value) {
            return CompressibleDropdown.this.getIcon(value);
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends E> list,
                                                      E value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            setToolTipText(CompressibleDropdown.this.getTooltip(value));
            return this;
        }
    }

    protected String getTooltip(E item) {
        // A null item (no selection) has no tooltip; otherwise the tooltip is read directly from it.
        return item == null ? null : item.getTooltip();
    }

    private class TextRenderer extends IconRenderer<E> {
        @Override
        public Component getListCellRendererComponent(JList<? extends E> list, E value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            setText(CompressibleDropdown.this.getText(value));
            setToolTipText(CompressibleDropdown.this.getTooltip(value));

            return this;
        }

        @Override
        protected Icon getIcon(E value) {
            return CompressibleDropdown.this.getIcon(value);
        }
    }
}
