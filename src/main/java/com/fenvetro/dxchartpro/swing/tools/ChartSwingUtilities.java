/*
 * Static helpers for Swing chart drawing: deriving fonts from chart style flags, building dashed
 * strokes with rounded or square ends, wrapping PiecewiseStroke, and fixing a component's width.
 */
package com.fenvetro.dxchartpro.swing.tools;

import com.fenvetro.dxchartpro.core.ChartFontStyle;
import com.fenvetro.dxchartpro.drawing.common.Size;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Stroke;

public class ChartSwingUtilities {

    private ChartSwingUtilities() {}

    public static Font deriveFont(Font font, int fontSizeAdjustment, Iterable<ChartFontStyle> fontStyles) {
        int fontStyle = Font.PLAIN;
        // Styles are OR-ed together: BOLD and ITALIC give Font.BOLD | Font.ITALIC. Other values
        // are ignored, and an empty iterable gives a plain font.
        for (ChartFontStyle style : fontStyles) {
            switch (style) {
                case ITALIC:
                    fontStyle |= Font.ITALIC;
                    break;
                case BOLD:
                    fontStyle |= Font.BOLD;
                    break;
                default:
            }
        }

        // The size changes by a plain integer offset, so a 12-point font with an adjustment of -2
        // becomes 10 points.
        return font.deriveFont(fontStyle, font.getSize() + fontSizeAdjustment);
    }

    public static BasicStroke createStroke(int thickness, float... dash) {
        // Both builders use a miter limit of 1 and a dash phase of 0, and differ only in cap and
        // join style.
        return new BasicStroke(thickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, dash, 0);
    }

    public static BasicStroke createNotRoundedStroke(int thickness, float... dash) {
        return new BasicStroke(thickness, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL, 1, dash, 0);
    }

    public static Stroke createPiecewiseStroke(int thickness) {
        return new PiecewiseStroke(thickness);
    }

    public static void applySizeTo(Component component, Size size) {
        // Only the width comes from the given size; the height stays at the component's current
        // preferred height.
        Dimension dimension = new Dimension(size.getWidth(), (int) component.getPreferredSize().getHeight());
        // Setting maximum, minimum and preferred to the same dimension keeps layout managers from
        // stretching or shrinking the width.
        component.setMaximumSize(dimension);
        component.setMinimumSize(dimension);
        component.setPreferredSize(dimension);
    }

}
