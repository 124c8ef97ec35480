/*
 * Packs chart colors into a single double for script code and unpacks them again. The lowest
 * decimal digit holds a scheme: 0 for no color, 1 for an RGB color and 2 for a named color type.
 * The digits above hold the payload, either three decimal digits per RGB component or a code from
 * a two-entry map of ColorType values. Every encoder funnels into the private two-argument
 * toScriptColor, and fromScriptColor reverses it by reading the scheme digit first.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.utils;

import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.theme.color.ColorType;
import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.EnumHashBiMap;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DxScriptColorUtils {
    private static final Logger log = LoggerFactory.getLogger(DxScriptColorUtils.class);

    private static final int NULL_COLOR_SCHEME = 0;
    private static final int CUSTOM_COLOR_SCHEME = 1;
    private static final int NAMED_COLOR_SCHEME = 2;
    /**
     * The inverse view is backed by the same map, so both lookups stay consistent; codes must be
     * distinct for the bimap to be built.
     */
    private static final BiMap<ColorType, Integer> COLOR_TYPE_TO_SCRIPT_CODE = colorTypeScriptCode();
    private static final BiMap<Integer, ColorType> SCRIPT_CODE_TO_COLOR_TYPE = COLOR_TYPE_TO_SCRIPT_CODE.inverse();

    /**
     * Script value that stands for no color.
     */
    public static final double NULL_SCRIPT_COLOR = toScriptColor(NULL_COLOR_SCHEME, 0L);

    public static double toScriptColor(int red, int green, int blue) {
        // Each component takes three decimal digits, so it round-trips only while it lies between
        // 0 and 999. For example, 255, 128, 0 gives 255128000, encoded as 2551280001.
        long colorValue = red * 1_000_000L + green * 1000L + blue;
        return toScriptColor(CUSTOM_COLOR_SCHEME, colorValue);
    }

    public static double toScriptColor(@NotNull Color color) {
        return toScriptColor(color.getRed(), color.getGreen(), color.getBlue());
    }

    public static double toScriptColor(@NotNull ChartColor color) {
        if (color.getColorType() == ColorType.CUSTOM) {
            return toScriptColor(color.getRed(), color.getGreen(), color.getBlue());
        }

        // Any non-custom type goes through the named table, which throws for types other than
        // UPTICK and DOWNTICK.
        return toScriptColor(color.getColorType());
    }

    public static double toScriptColor(@NotNull ColorType color) {
        Integer colorCode = COLOR_TYPE_TO_SCRIPT_CODE.get(color);
        Preconditions.checkArgument(colorCode != null, "Unregisetered named color %s", color);
        // UPTICK encodes as 12 and DOWNTICK as 2.
        return toScriptColor(NAMED_COLOR_SCHEME, colorCode);
    }

    @Nullable
    public static ChartColor fromScriptColor(Double chartColor) {
        if (chartColor == null) {
            throw new IllegalArgumentException("Missing chart color");
        }

        // The cast drops any fractional part. 2551280001 gives scheme 1 and payload 255128000,
        // decoded to red 255, green 128, blue 0. Any scheme digit other than 0, 1 or 2 throws.
        long scriptColor = (long) (double) chartColor;
        int sheme = (int) (scriptColor % 10);
        if (sheme == NULL_COLOR_SCHEME) {
            return null;
        }

        long colorValue = scriptColor / 10L;
        switch (sheme) {
            case CUSTOM_COLOR_SCHEME:
                return decodeCustomColor(colorValue);
            case NAMED_COLOR_SCHEME:
                return decodeNamedColor(colorValue);
            default:
                throw new IllegalArgumentException(String.valueOf(sheme));
        }
    }

    // the scheme is kept in the lowest decimal digit, the value in the digits above it
    private static double toScriptColor(int scheme, long value) {
        return value * 10L + scheme;
    }

    private static BiMap<ColorType, Integer> colorTypeScriptCode() {
        Map<ColorType, Integer> map = new EnumMap<>(ColorType.class);
        map.put(ColorType.DOWNTICK, 0);
        map.put(ColorType.UPTICK, 1);

        return EnumHashBiMap.create(map);
    }

    @Nullable
    private static ChartColor decodeCustomColor(long customColor) {
        int red = (int) ((customColor / 1_000_000L) % 1000);
        int green = (int) ((customColor / 1000) % 1000);
        int blue = (int) (customColor % 1000);

        ChartColor decoded;
        // Components that ChartColor.valueOf rejects are logged and turned into null instead of
        // failing the caller.
        try {
            decoded = ChartColor.valueOf(red, green, blue);
        } catch (IllegalArgumentException e) {
            log.error("Script color can't be decoded correctly!", e);
            decoded = null;
        }

        return decoded;
    }

    private static ChartColor decodeNamedColor(long customColor) {
        final ColorType colorType = SCRIPT_CODE_TO_COLOR_TYPE.get((int) customColor);
        // An unregistered code yields null, the same result as the no-color scheme.
        if (colorType == null) {
            return null;
        }

        return ChartColor.valueOf(colorType);
    }

    private DxScriptColorUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
