package com.fenvetro.dxchartpro.theme;

import com.fenvetro.dxchartpro.theme.color.ChartColor;

/**
 * Colors are looked up by index; the palette size and the basic group size are reported
 * separately.
 */
public interface ChartPalette {
	
	public ChartColor getColor(int colorIndex);
	public int getPaletteSize();
	
	/**
	 * The size of basic set of colors in palette 
	 */
	public int getPaletteGroupSize();
}
