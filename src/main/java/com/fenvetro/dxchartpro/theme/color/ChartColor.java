package com.fenvetro.dxchartpro.theme.color;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A color model for the chart. In contrast to AWT {@link Color}, this class is mutable.
 */
public class ChartColor {
    /**
     * One shared instance for each named ColorType, leaving out CUSTOM. valueOf(ColorType) returns
     * that shared instance, or null for CUSTOM.
     */
    private static final Map<ColorType, ChartColor> NAMED_COLORS = new EnumMap<>(ColorType.class);

    static {
        for (ColorType ct : ColorType.values()) {
            if (ct != ColorType.CUSTOM) {
                NAMED_COLORS.put(ct, new ChartColor(ct));
            }
        }
    }

    public void setAlpha(int a) {
        this.a = a;
        updateCachedColor();
    }

    /**
     * Gson may create instances through this no-argument constructor. Its field values are then
     * overwritten, which is why onDeserializationComplete must rebuild cachedColor.
     */
    private ChartColor() {
        colorType = ColorType.CUSTOM;
        r = 0;
        g = 0;
        b = 0;
        setAlpha(255); // will also update cached color
    }

    /**
     * Named colors keep zero RGB. Their component getters trip the CUSTOM assertion when
     * assertions are enabled.
     */
    private ChartColor(ColorType colorType) {
        validateColorType(colorType);
        this.colorType = colorType;
        r = 0;
        g = 0;
        b = 0;
        setAlpha(255); // will also update cached color
    }

    private ChartColor(int r, int g, int b) {
        validateColorValueInRange(r, g, b);
        this.colorType = ColorType.CUSTOM;
        this.r = r;
        this.g = g;
        this.b = b;
        setAlpha(255); // will also update cached color
    }

    private ChartColor(int r, int g, int b, int a) {
        validateColorValueInRange(r, g, b);
        this.colorType = ColorType.CUSTOM;
        this.r = r;
        this.g = g;
        this.b = b;
        setAlpha(a); // will also update cached color
    }

    private final ColorType colorType;

    private final int r;

    private final int g;

    private final int b;

    /**
     * Alpha is the only mutable component. It is not range-checked here, so a value outside 0..255
     * fails later in the AWT Color constructor.
     */
    private int a;

    /**
     * A {@link Color} object that represents this color. It is cached in order
     *     not to construct an AWT Color object on every {@link #toColor()} call.
     */
    private transient volatile Color cachedColor;

    public int getRed() {
        assertColorTypeCustom();
        return r;
    }

    public int getGreen() {
        assertColorTypeCustom();
        return g;
    }

    public int getBlue() {
        assertColorTypeCustom();
        return b;
    }

    public int getAlpha() {
        assertColorTypeCustom();
        return a;
    }

    public ColorType getColorType() {
        // A null type, possible after deserialization, is treated as CUSTOM.
        return colorType == null ? ColorType.CUSTOM : colorType;
    }

    public static ChartColor valueOf(ColorType ct) {
        return NAMED_COLORS.get(ct);
    }

    public static ChartColor valueOf(int r, int g, int b) {
        return new ChartColor(r, g, b);
    }

    public static ChartColor valueOf(int r, int g, int b, int a) {
        return new ChartColor(r, g, b, a);
    }

    public static ChartColor valueOf(@NotNull Color color, int a) {
        return new ChartColor(color.getRed(), color.getGreen(), color.getBlue(), a);
    }

    @NotNull
    public static ChartColor valueOf(@NotNull Color color) {
        return ChartColor.valueOf(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    }

    public static ChartColor copyOf(@NotNull ChartColor chartColor) {
        return ChartColor.valueOf(chartColor.getRed(), chartColor.getGreen(), chartColor.getBlue(), chartColor.getAlpha());
    }

    /**
     * An alpha of 255 produces an opaque color; any other alpha is kept in the cached color.
     */
    private void updateCachedColor() {
        if (a == 255) {
            cachedColor = new Color(r, g, b);
        } else {
            cachedColor = new Color(r, g, b, a);
        }
    }

    /**
     * If deserialization was in progress, then this method will be called to
     * recreate an internal AWT color structure {@link #cachedColor}
     */
    public void onDeserializationComplete() {
        updateCachedColor();
    }

    /**
     * Converts this {@code ChartColor} object to an AWT {@link Color} object.
     */
    public Color toColor() {
        return cachedColor;
    }

    /**
     * Picks the candidate farthest from c in CIE Lab space, by squared Euclidean distance. With a
     * single candidate it returns it without any conversion. With no candidates it fails by
     * assertion, or else returns null.
     */
    public static ChartColor chooseContrastColorTo(ChartColor c, ChartColor... candidates) {
        assert candidates.length > 0;
        if (candidates.length == 1) {
            return candidates[0];
        }
        double maxDeltaSquared = Double.NEGATIVE_INFINITY;
        ChartColor selected = null;
        float[] components = getCieLabComponents(c);
        for (ChartColor candidate : candidates) {
            float[] candidateComponents = getCieLabComponents(candidate);
            double deltaSquared = 0;
            for (int i = 0; i < components.length; ++i) {
                float delta = components[i] - candidateComponents[i];
                deltaSquared += delta * delta;
            }
            // The strict comparison keeps the first candidate when distances tie.
            if (deltaSquared > maxDeltaSquared) {
                maxDeltaSquared = deltaSquared;
                selected = candidate;
            }
        }
        return selected;
    }

    public ChartColor createTransparentColor(final int opacityPercentage) {
        // For example, 40 percent gives round(2.55 * 40) = 102. The percentage is not clamped.
        final int alpha = (int) Math.round(255.0 / 100 * opacityPercentage);
        return valueOf(getRed(), getGreen(), getBlue(), alpha);
    }

    /**
     * Alpha is ignored here, so colors that differ only in transparency are equal. Named colors
     * compare by type alone.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ChartColor)) return false;
        final ChartColor other = (ChartColor) o;
        if (!other.canEqual((Object) this)) return false;
        final Object thisColorType = this.getColorType();
        final Object otherColorType = other.getColorType();
        if (thisColorType == null ? otherColorType != null : !thisColorType.equals(otherColorType)) return false;
        if (thisColorType == ColorType.CUSTOM) {
            if (this.getRed() != other.getRed()) return false;
            if (this.getGreen() != other.getGreen()) return false;
            if (this.getBlue() != other.getBlue()) return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ChartColor;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: type, plus RGB for CUSTOM only, with alpha excluded, so equal colors
        // always hash alike.
        final int PRIME = 59;
        int result = 1;
        final Object thisColorType = this.getColorType();
        result = result * PRIME + (thisColorType == null ? 0 : thisColorType.hashCode());
        if (thisColorType == ColorType.CUSTOM) {
            result = result * PRIME + this.getRed();
            result = result * PRIME + this.getGreen();
            result = result * PRIME + this.getBlue();
        }
        return result;
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('(');
        if (colorType == ColorType.CUSTOM) {
            sb.append(r).append(", ").append(g).append(", ").append(b);
        } else {
            sb.append(colorType);
        }
        sb.append(')');
        return sb.toString();
    }

    private void assertColorTypeCustom() {
        assert this.getColorType() == ColorType.CUSTOM;
    }

    private static void validateColorType(ColorType colorType) {
        if (colorType == null) {
            throw new IllegalArgumentException("colorType");
        }

        if (colorType == ColorType.CUSTOM) {
            throw new IllegalArgumentException("colorType = ColorType.CUSTOM");
        }
    }

    private static void validateColorValueInRange(int r, int g, int b) {
        boolean rangeError = false;
        StringBuilder stringBuilder = new StringBuilder();
        if (r < 0 || r > 255) {
            rangeError = true;
            stringBuilder.append(" red parameter = ").append(r);
        }

        if (g < 0 || g > 255) {
            rangeError = true;
            stringBuilder.append(" green parameter = ").append(g);
        }

        if (b < 0 || b > 255) {
            rangeError = true;
            stringBuilder.append(" blue parameter = ").append(b);
        }
        if (rangeError) {
            throw new IllegalArgumentException("Script color parameter(s) outside of expected range: " + stringBuilder);
        }
    }

    /**
     * Returns the CIE 1976 L*, a*, b* components of the specified color.
     * All of the LAB components are calculated up to D65/2° standard illuminant.
     */
    private static float[] getCieLabComponents(ChartColor c) {
        final int r = c.getRed();
        final int b = c.getBlue();
        final int g = c.getGreen();
        float[] xyz = new float[]{r, g, b};
        rgb2xyz(xyz);
        xyz2lab(xyz);
        return xyz;
    }

    /**
     * Transforms RGB to CIE 1931 XYZ for D65/2° to work correctly with LAB.
     * The resulting XYZ components are written back into the specified array.
     *
     * @param rgb RGB to transform
     */
    private static void rgb2xyz(float... rgb) {
        float r, g, b, x, y, z;
        r = rgb[0] / 255;
        g = rgb[1] / 255;
        b = rgb[2] / 255;

        r = inverseGamma(r);
        g = inverseGamma(g);
        b = inverseGamma(b);

        x = 0.4124f * r + 0.3576f * g + 0.1805f * b;
        y = 0.2126f * r + 0.7152f * g + 0.0722f * b;
        z = 0.0193f * r + 0.1192f * g + 0.9505f * b;

        rgb[0] = x;
        rgb[1] = y;
        rgb[2] = z;
    }

    private static float inverseGamma(float value) {
        // sRGB linearization. The result is scaled to 0..100 to match the white reference values
        // in xyz2lab.
        if (value > 0.04045) {
            value = (float) Math.pow((value + 0.055) / 1.055, 2.4);
        } else {
            value /= 12.92f;
        }
        return 100 * value;
    }

    /**
     * Transforms CIE 1931 XYZ to CIE 1976 L*, a*, b* D65/2° standard illuminant.
     * The resulting LAB components are written back into the specified array.
     *
     * @param xyz XYZ to transform
     */
    private static void xyz2lab(float... xyz) {
        float x, y, z;
        // Divides by the D65 reference white, so white (255,255,255) maps to about x=y=z=1 and
        // then to L* of about 100.
        x = xyz[0] / 95.047f;
        y = xyz[1] / 100.0f;
        z = xyz[2] / 108.883f;
        x = labTransform(x);
        y = labTransform(y);
        z = labTransform(z);
        xyz[0] = 116 * y - 16;
        xyz[1] = 500 * (x - y);
        xyz[2] = 200 * (y - z);
    }

    private static float labTransform(float value) {
        if (value > 0.008856) {
            value = (float) Math.pow(value, 1.00 / 3);
        } else {
            // The linear segment below the cube-root threshold keeps the curve continuous near
            // black.
            value = 7.787f * value + 16 / (float) 116;
        }
        return value;
    }

}
