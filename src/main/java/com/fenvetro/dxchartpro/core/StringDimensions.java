package com.fenvetro.dxchartpro.core;

import java.util.Set;

/**
 * Measures text in the font of a component.
 */
public interface StringDimensions {
    /**
     * Sizes come back as int, so any fractional part of a measure is lost.
     */
    int getWidth(String text);

    int getHeight(String text);

    int getFontDescent();

    /**
     * Size of the font, in points.
     */
    int getSize();

    /**
     * Measures in the font changed in size by the adjustment and set to the styles.
     */
    StringDimensions derive(int fontSizeAdjustment, Set<ChartFontStyle> fontStyles);
}
