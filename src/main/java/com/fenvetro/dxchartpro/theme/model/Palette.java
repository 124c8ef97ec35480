/*
 * Holds nine base chart colors plus a separate secondary-chart color, and expands the nine into a
 * 45-entry indexed list of shades. buildPalette, or copyOf for the copy, must run after the nine
 * base colors are set and before getColor or getPaletteSize, since both read the derived list,
 * which stays null until then. The secondary-chart color is in neither list.
 */
package com.fenvetro.dxchartpro.theme.model;

import com.fenvetro.dxchartpro.theme.ChartPalette;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import lombok.Data;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field, including the
 * two derived lists.
 */
@Data
public class Palette implements ChartPalette {
    private ChartColor palette0;
    private ChartColor palette1;
    private ChartColor palette2;
    private ChartColor palette3;
    private ChartColor palette4;
    private ChartColor palette5;
    private ChartColor palette6;
    private ChartColor palette7;
    private ChartColor palette8;

    private ChartColor secondaryChart;

    /**
     * The nine base colors in order, as an immutable list; its size is the group size.
     */
    private List<ChartColor> paletteColors;
    /**
     * Base colors sit at 0 to 8, then four rows of nine: darker at 9 and lighter at 18 (factor 3),
     * darker at 27 and lighter at 36 (factor 1.5).
     */
    private List<ChartColor> colors;

    @Override
    public
    ChartColor getColor(int index) {
        return colors.get(index);
    }

    @Override
    public
    int getPaletteSize() {
        return colors.size();
    }

    @Override
    public
    int getPaletteGroupSize() {
        return paletteColors.size();
    }

    public
    void buildPalette() {
        // List.of rejects null elements, so all nine base colors must be set first.
        paletteColors = setPaletteColors(this);
        colors = buildColorsFromPalettes(paletteColors);
    }

    public
    Palette copyOf() {
        Palette paletteCopy = new Palette();
        paletteCopy.setPalette0(ChartColor.copyOf(palette0));
        paletteCopy.setPalette1(ChartColor.copyOf(palette1));
        paletteCopy.setPalette2(ChartColor.copyOf(palette2));
        paletteCopy.setPalette3(ChartColor.copyOf(palette3));
        paletteCopy.setPalette4(ChartColor.copyOf(palette4));
        paletteCopy.setPalette5(ChartColor.copyOf(palette5));
        paletteCopy.setPalette6(ChartColor.copyOf(palette6));
        paletteCopy.setPalette7(ChartColor.copyOf(palette7));
        paletteCopy.setPalette8(ChartColor.copyOf(palette8));
        paletteCopy.setSecondaryChart(ChartColor.copyOf(secondaryChart));
        // The lists are rebuilt from the copied colors rather than shared, so the copy's shades
        // follow its own base colors.
        paletteCopy.paletteColors = setPaletteColors(paletteCopy);
        paletteCopy.colors = buildColorsFromPalettes(paletteCopy.getPaletteColors());
        return paletteCopy;
    }

    private
    List<ChartColor> setPaletteColors(Palette palette){
        return List.of(palette.getPalette0(), palette.getPalette1(), palette.getPalette2(),
                palette.getPalette3(), palette.getPalette4(), palette.getPalette5(), palette.getPalette6(),
                palette.getPalette7(), palette.getPalette8());

    }

    private
    List<ChartColor> buildColorsFromPalettes(List<ChartColor> paletteColorsInput) {
        List<ChartColor> paletteColors = new ArrayList<>(paletteColorsInput);

        // The call order fixes the indices; for a base with saturation 0.5 and brightness 0.9,
        // factor 3 gives saturation 1.0 (clamped from 1.5) and brightness 0.3, then saturation
        // about 0.17 and brightness 1.0 (clamped from 2.7).
        buildPaletteRowsWithColors(paletteColors, paletteColorsInput, 3f);
        buildPaletteRowsWithColors(paletteColors, paletteColorsInput, 1.5f);

        return paletteColors;
    }

    // Appends a more saturated, darker row and then a less saturated, lighter row derived from the input colors
    private
    void buildPaletteRowsWithColors(List<ChartColor> paletteColors, List<ChartColor> paletteColorsInput, float v) {
        for (final ChartColor paletteColor : paletteColorsInput) {
            paletteColors.add(modifyHSB(paletteColor, h -> h, s -> Math.min(1.0f, s * v), b -> b / v));
        }
        for (final ChartColor paletteColor: paletteColorsInput) {
            paletteColors.add(modifyHSB(paletteColor, h -> h, s -> s / v, b -> Math.min(1.0f, b * v)));
        }
    }

    private static
    ChartColor modifyHSB(ChartColor chartColor, UnaryOperator<Float> opH, UnaryOperator<Float> opS, UnaryOperator<Float> opB) {
        Color color = chartColor.toColor();
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        // Hue passes through unchanged, and the result is built from red, green and blue alone.
        Color modified = Color.getHSBColor(opH.apply(hsb[0]), opS.apply(hsb[1]), opB.apply(hsb[2]));
        return ChartColor.valueOf(modified.getRed(), modified.getGreen(), modified.getBlue());
    }
}
