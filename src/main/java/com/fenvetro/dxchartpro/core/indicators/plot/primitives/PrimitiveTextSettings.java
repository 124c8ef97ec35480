/*
 * Holds text styling for primitives: a size preset, a font family, a color, horizontal and
 * vertical alignment codes, and a wrap flag. Instances come either from the Lombok builder, which
 * goes through the all-arguments constructor, or from the no-argument constructor. PrimitiveUtils
 * reads these settings to pick a font and to lay out a label.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.primitives;

import com.fenvetro.dxchartpro.theme.color.ChartColor;

import lombok.Builder;

@SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
@Builder(toBuilder = true, builderClassName = "PrimitiveTextSettingsBuilder")
public class PrimitiveTextSettings {
    // default values for fields below
    @Builder.Default private PrimitiveSize size = PrimitiveSize.AUTO;
    @Builder.Default private PrimitiveFontFamily fontFamily = PrimitiveFontFamily.FAMILY_DEFAULT;
    // Color has no default and stays null unless it is supplied.
    private ChartColor color;
    // hAlign has no builder default, so it is 0 unless set.
    private int hAlign;
    @Builder.Default private int vAlign = PrimitiveTextConstants.ALIGN_CENTER.getValue();
    @Builder.Default private boolean wrap = true;

    // With @Builder.Default, Lombok moves the field initializers out of the fields. This
    // constructor therefore sets the same defaults by hand; without it, size and fontFamily would
    // be null, vAlign 0 and wrap false.
    public PrimitiveTextSettings() {
        size = PrimitiveTextSettings.defaultSize();
        fontFamily = PrimitiveTextSettings.defaultFontFamily();
        vAlign = PrimitiveTextSettings.defaultVAlign();
        wrap = PrimitiveTextSettings.defaultWrap();
    }

    public PrimitiveTextSettings(PrimitiveSize size, PrimitiveFontFamily fontFamily, ChartColor color, int hAlign, int vAlign, boolean wrap) {
        this.size = size;
        this.fontFamily = fontFamily;
        this.color = color;
        this.hAlign = hAlign;
        this.vAlign = vAlign;
        this.wrap = wrap;
    }

    private static PrimitiveSize defaultSize() { return PrimitiveSize.AUTO; }
    private static PrimitiveFontFamily defaultFontFamily() { return PrimitiveFontFamily.FAMILY_DEFAULT; }
    private static int defaultVAlign() { return PrimitiveTextConstants.ALIGN_CENTER.getValue(); }
    private static boolean defaultWrap() { return true; }

    public PrimitiveSize getSize() {
        return size;
    }

    public PrimitiveFontFamily getFontFamily() {
        return fontFamily;
    }

    public ChartColor getColor() {
        return color;
    }

    public int getHAlign() {
        return hAlign;
    }

    public int getVAlign() {
        return vAlign;
    }

    public boolean isWrap() {
        return wrap;
    }
}
