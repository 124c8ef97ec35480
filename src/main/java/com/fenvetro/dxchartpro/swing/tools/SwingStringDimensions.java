/*
 * Implements the chart's text measurement with AWT FontMetrics obtained from the component.
 * Without a fixed font, each call reads the component's current font, so a later font change on
 * the component is picked up. derive returns a new instance that shares the component but is fixed
 * to a font derived from the one in use.
 */
package com.fenvetro.dxchartpro.swing.tools;

import com.fenvetro.dxchartpro.core.ChartFontStyle;
import com.fenvetro.dxchartpro.core.StringDimensions;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Set;

/**
 * Measures text with the font metrics of a component, in the component's current font unless a
 * derived font is given.
 */
public class SwingStringDimensions implements StringDimensions {
    private final Component component;
    private final Font font;

    public SwingStringDimensions(Component component) {
        this(component, null);
    }

    private SwingStringDimensions(Component component, Font font) {
        this.component = component;
        this.font = font;
    }

    private Font getFont() {
        return font != null ? font : component.getFont();
    }

    private FontMetrics getFontMetrics() {
        return component.getFontMetrics(getFont());
    }

    @Override
    public int getWidth(String text) {
        return getFontMetrics().stringWidth(text);
    }

    @Override
    public int getHeight(String text) {
        // Returns the font's line height, which is the same for any text, so the argument is
        // unused.
        return getFontMetrics().getHeight();
    }

    @Override
    public int getFontDescent() {
        return getFontMetrics().getDescent();
    }

    @Override
    public int getSize() {
        return getFont().getSize();
    }

    @Override
    public StringDimensions derive(int fontSizeAdjustment, Set<ChartFontStyle> fontStyles) {
        // The font is derived from the one in use at call time. Later font changes on the
        // component do not affect the derived instance.
        return new SwingStringDimensions(component, ChartSwingUtilities.deriveFont(getFont(), fontSizeAdjustment, fontStyles));
    }
}
