/*
 * Exposes color functions to dxScript, where a color travels as a double that DxScriptColorUtils
 * converts to and from ChartColor. The configure method registers each annotated static method as
 * a script source and also adds the Color enum constants, using their script color values. When
 * decoding a color yields null, colorFromGradient and colorSetAlpha return one of their input
 * colors unchanged.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.shell;

import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxsp.Shell;
import com.fenvetro.dxsp.ji.Fun;
import com.fenvetro.dxsp.ji.In;
import com.fenvetro.dxsp.ji.JvmMethodSourceCode;
import com.fenvetro.dxsp.type.FunKind;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public class DxScriptColorRuntime implements DxShellConfigurer {

    // -- Functions --

    @Fun (name = "colorFromRgb", kind = FunKind.PURE,
        doc = "Creates a color from RGB component values without alpha channel.")
    public static double colorFromRgb(
        @In (name = "red") double rVal,
        @In (name = "green") double gVal,
        @In (name = "blue") double bVal)
    {
        // The double components are truncated to int, so 12.9 becomes 12, and 0 is passed as the
        // fourth component.
        return DxScriptColorUtils.toScriptColor((int) rVal, (int) gVal, (int) bVal, 0);
    }

    @Fun (name = "colorFromRgbo", kind = FunKind.PURE,
        doc = "Creates a color from RGB component values and an opacity value.")
    public static double colorFromRgbo(
        @In (name = "red") double rVal,
        @In (name = "green") double gVal,
        @In (name = "blue") double bVal,
        @In (name = "opacity") double oVal)
    {
        // Opacity is truncated to int in the same way as the color components before the values
        // are packed.
        return DxScriptColorUtils.toScriptColor((int) rVal, (int) gVal, (int) bVal, (int) oVal);
    }

    @Fun (name = "colorFromGradient", kind = FunKind.PURE,
        doc = "Returns a color from the gradient defined by bottomColor to topColor.")
    public static double colorFromGradient(
        @In (name = "value") double value,
        @In (name = "bottomValue") double bottomValue,
        @In (name = "topValue") double topValue,
        @In (name = "bottomColor") double bottomColor,
        @In (name = "topColor") double topColor)
    {
        ChartColor topChartColor = DxScriptColorUtils.fromScriptColor(topColor);
        ChartColor bottomChartColor = DxScriptColorUtils.fromScriptColor(bottomColor);

        // Equal bounds return topColor before the division below could divide by zero; a value
        // above the range or an undecodable bottom color also yields topColor.
        if (topValue == bottomValue || value > topValue || bottomChartColor == null) {
            return topColor;
        } else if (value < bottomValue || topChartColor == null) {
            return bottomColor;
        } else {
            // delta is the position of value within the range: value 5 with bounds 0 and 10 gives
            // 0.5, so a red of 0 at the bottom and 200 at the top becomes 100.
            double delta = (value - bottomValue) / (topValue - bottomValue);
            double red = getPercent(bottomChartColor.getRed(), topChartColor.getRed(), delta);
            double green = getPercent(bottomChartColor.getGreen(), topChartColor.getGreen(), delta);
            double blue = getPercent(bottomChartColor.getBlue(), topChartColor.getBlue(), delta);
            double alpha = getPercent(bottomChartColor.getAlpha(), topChartColor.getAlpha(), delta);
            ChartColor chartColor = ChartColor.valueOf(
                (int) Math.round(red), (int) Math.round(green), (int) Math.round(blue), (int) Math.round(alpha));
            return DxScriptColorUtils.toScriptColor(chartColor);
        }
    }

    @Fun (name = "colorSetAlpha", kind = FunKind.PURE, doc = "Sets alpha channel for the specified color.")
    public static double colorSetAlpha(
        @In (name = "color") double color,
        @In (name = "alpha") double alpha)
    {
        ChartColor srcColor = DxScriptColorUtils.fromScriptColor(color);
        if (srcColor == null) {
            return color;
        }

        // The cast applies before the modulo, so an alpha of 300.7 becomes 300 and then 44.
        srcColor.setAlpha((int) alpha % 256);
        return DxScriptColorUtils.toScriptColor(srcColor);
    }

    @Fun (name = "contrastColor", kind = FunKind.PURE, doc = "Creates a color contrasting with the specified color.")
    public static double contrastColor(@In (name = "color") double scriptColor) {
        ChartColor color = DxScriptColorUtils.fromScriptColor(scriptColor);

        // The contrast color is chosen between white and black only.
        ChartColor contrastColor = ChartColor.chooseContrastColorTo(
            color, new ChartColor[] {ChartColor.valueOf(Color.WHITE), ChartColor.valueOf(Color.BLACK)});

        return DxScriptColorUtils.toScriptColor(contrastColor);
    }

    // -- API --

    @Override
    public void configure(@NotNull Shell.Builder shell) {
        // Collects the annotated methods of this class as script sources, then adds the Color enum
        // constants with getScriptColor giving each constant's value.
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(DxScriptColorRuntime.class));
        DxShellBuilder.addEnumConstants(shell, com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums.Color.class,
            com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums.Color::getScriptColor);
    }

    // -- Implementation details --

    private static double getPercent(double bottom, double top, double delta) {
        // This is linear interpolation: bottom 50, top 150 and delta 0.25 give 75.
        return bottom + delta * (top - bottom);
    }
}
