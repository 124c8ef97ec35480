/*
 * Wraps an AWT font as a ChartFont of the same size and style, and maps chart font styles back to
 * AWT style constants.
 */
package com.fenvetro.dxchartpro.swing.tools;

import com.fenvetro.dxchartpro.core.ChartFont;
import com.fenvetro.dxchartpro.core.ChartFontStyle;

import java.awt.Font;

/**
 * A chart font that holds the AWT font it stands for.
 */
public class SwingFont extends ChartFont {
    private final Font font;

    public SwingFont(Font font) {
        // Bold is checked first, so a bold italic font is recorded as BOLD and only a non-bold
        // italic font becomes ITALIC.
        super(font.getSize(), font.isBold() ? ChartFontStyle.BOLD : font.isItalic() ? ChartFontStyle.ITALIC : ChartFontStyle.NORMAL);
        this.font = font;
    }

    public Font getFont() {
        return font;
    }

    /**
     * Any style other than BOLD or ITALIC maps to PLAIN.
     */
    public static int getFontStyle(ChartFontStyle style) {
        switch (style) {
            case BOLD:
                return Font.BOLD;
            case ITALIC:
                return Font.ITALIC;
            default:
                return Font.PLAIN;
        }
    }
}
