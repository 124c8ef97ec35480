/*
 * Combo box that compresses by swapping renderers. Rate 0 shows icon and text, and rate 1 shows
 * the icon alone; both renderers are wrapped in TooltipRenderer. Subclasses supply each item's
 * text and icon. The size for each rate is measured once in the constructor, using whatever items
 * the model holds at that moment.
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

public abstract class CompressibleDropdown<E extends Tooltipped> extends JComboBox<E>
        implements CompressibleComponent {

    /**
     * The array is indexed by rate, so getCompressedSize throws for any rate other than 0 or 1.
     */
    private final Dimension[] compressedDimensions = new Dimension[2];
    private final ListCellRenderer<? super E> textRenderer = new TooltipRenderer<>(new TextRenderer());
    private final ListCellRenderer<? super E> iconRenderer = new TooltipRenderer<>(new MyIconRenderer());

    protected abstract String getText(E value);

    protected abstract Icon getIcon(E value);

    public CompressibleDropdown(ComboBoxModel<E> model) {
        setModel(model);
        // The icon renderer is measured first so that the text renderer, which matches rate 0, is
        // the one left active.
        setRenderer(iconRenderer);
        compressedDimensions[1] = getPreferredSize();
        setRenderer(textRenderer);
        compressedDimensions[0] = getPreferredSize();
    }

    @Override
    public void shrink(int rate) {
        // Any rate other than 0 selects the icon-only renderer.
        setRenderer(rate == 0 ? textRenderer : iconRenderer);
    }

    @Override
    public Dimension getCompressedSize(int rate) {
        return compressedDimensions[rate];
    }

    @Override
    public int getMaximumRate() {
        return 1;
    }

    private class TextRenderer extends IconRenderer<E> {
        @Override
        public Component getListCellRendererComponent(
                JList<? extends E> jList, E value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(jList, value, index, isSelected, cellHasFocus);
            setText(CompressibleDropdown.this.getText(value));
            return this;
        }

        @Override
        protected Icon getIcon(E value) {
            return CompressibleDropdown.this.getIcon(value);
        }
    }

    private class MyIconRenderer extends IconRenderer<E> {
        @Override
        protected Icon getIcon(E value) {
            return CompressibleDropdown.this.getIcon(value);
        }
    }
}
