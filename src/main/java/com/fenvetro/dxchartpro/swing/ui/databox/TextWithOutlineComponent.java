/*
 * Draws a fixed text in the foreground colour on top of copies of it shifted by up to the style
 * border width in every direction, and those copies form the outline. The preferred size leaves
 * that border on each side. The outline colour is set only by setDefaultLAF, so until that is
 * called the text is drawn with no outline.
 */
package com.fenvetro.dxchartpro.swing.ui.databox;

import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import javax.swing.JComponent;

/**
 * A text drawn over the chart with an outline in the chart background colour, so that it stays
 * readable over candles and drawings.
 */
public class TextWithOutlineComponent extends JComponent {
    private static final StylesParser STYLES = StylesParser.instantiate();
    private final String text;
    private Color outlineColor;

    public TextWithOutlineComponent(String text) {
        this.text = text;
    }

    /**
     * Takes the text and outline colours from the current theme.
     */
    public void setDefaultLAF() {
        Theme theme = ThemeLoader.getCurrentTheme();
        setForeground(theme.getInfoboxMainTextColor().toColor());
        outlineColor = theme.getAppBackgroundColor().toColor();
        revalidate();
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        FontMetrics metrics = getFontMetrics(getFont());
        int border = STYLES.TEXT_WITH_OUTLINE_COMPONENT_IMAGE_BORDER_WIDTH;
        // The border is added on both sides in each direction. For example, a text 40 pixels wide
        // and 14 high with border 1 asks for 42 by 16.
        return new Dimension(metrics.stringWidth(text) + 2 * border, metrics.getHeight() + 2 * border);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Works on a copy of the graphics so the hint, font and colour set here stay out of other
        // painting; the finally block disposes of the copy.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setFont(getFont());
            int border = STYLES.TEXT_WITH_OUTLINE_COMPONENT_IMAGE_BORDER_WIDTH;
            int x = border;
            // The baseline sits one border below the top plus the ascent, so the topmost outline
            // copy (dy = -border) still starts inside the component.
            int y = border + g2.getFontMetrics().getAscent();
            if (outlineColor != null) {
                g2.setColor(outlineColor);
                // Draws (2*border+1) squared outline copies, e.g. 9 for border 1, including a
                // centred one that the foreground pass then covers.
                for (int dx = -border; dx <= border; dx++) {
                    for (int dy = -border; dy <= border; dy++) {
                        g2.drawString(text, x + dx, y + dy);
                    }
                }
            }
            g2.setColor(getForeground());
            g2.drawString(text, x, y);
        } finally {
            g2.dispose();
        }
    }
}
