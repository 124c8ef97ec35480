package com.fenvetro.dxchartpro.core;

import com.fenvetro.dxchartpro.theme.color.ColorType;

/**
 * Looks up red, green and blue components separately for each color type.
 */
public interface Palette {
    public int getRed(ColorType colorType);

    public int getGreen(ColorType colorType);

    public int getBlue(ColorType colorType);
}
