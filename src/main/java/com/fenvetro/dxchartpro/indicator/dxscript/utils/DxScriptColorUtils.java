/*
 * Encodes chart colors as a single script number and decodes them back. The last decimal digit is
 * the scheme (0 none, 1 custom, 2 named) and the digits before it carry the payload. The private
 * toScriptColor(int, long) builds the number and fromScriptColor splits it again. Named colors go
 * through a bidirectional map, so each code decodes to a single color type.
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

    private static final BiMap<ColorType, Integer> COLOR_TYPE_TO_SCRIPT_CODE = colorTypeScriptCode();
    private static final BiMap<Integer, ColorType> SCRIPT_CODE_TO_COLOR_TYPE = COLOR_TYPE_TO_SCRIPT_CODE.inverse();

    /**
     * Equals 0.0, which fromScriptColor decodes as null.
     */
    public static final double NULL_SCRIPT_COLOR = toScriptColor(NULL_COLOR_SCHEME, 0);

    public static double toScriptColor(int red, int green, int blue, int opacity) {
        // Packs three decimal digits per channel after reducing each modulo 256. For example, red
        // 255, green 128, blue 0 and opacity 0 give 255128000, which becomes 2551280001.0 once the
        // scheme digit is added.
        long colorValue = ((((opacity % 256) * 1_000L + red % 256) * 1_000L + green % 256) * 1_000L) + blue % 256;
        return toScriptColor(CUSTOM_COLOR_SCHEME, colorValue);
    }

    public static double toScriptColor(@NotNull Color color) {
        // The AWT alpha is not used, so opacity 0 is sent and decodes back as alpha 255.
        return toScriptColor(color.getRed(), color.getGreen(), color.getBlue(), 0);
    }

    public static double toScriptColor(@NotNull ChartColor color) {
        if (color.getColorType() == ColorType.CUSTOM) {
            // Opacity is the inverse of alpha, so a fully opaque color with alpha 255 is sent as
            // opacity 0.
            return toScriptColor(color.getRed(), color.getGreen(), color.getBlue(), 255 - color.getAlpha());
        } else {
            return toScriptColor(color.getColorType());
        }
    }

    public static double toScriptColor(@NotNull ColorType color) {
        Integer colorCode = COLOR_TYPE_TO_SCRIPT_CODE.get(color);
        // Any type not in the map, CUSTOM included, throws IllegalArgumentException here.
        Preconditions.checkArgument(colorCode != null, "Unregisetered named color %s", color);
        return toScriptColor(NAMED_COLOR_SCHEME, colorCode);
    }

    public static @Nullable ChartColor fromScriptColor(Double chartColor) {
        if (chartColor == null) {
            throw new IllegalArgumentException("Missing chart color");
        }
        // The cast drops any fraction. For 12.0 the scheme digit is 2 and the code is 1, which
        // decodes to UPTICK.
        long longColor = (long) (double) chartColor;
        int shema = (int) (longColor % 10);  // Extract last digit
        if (shema == NULL_COLOR_SCHEME) {
            return null;
        }
        longColor = longColor / 10;  // Remove last digit
        switch (shema) {
            case CUSTOM_COLOR_SCHEME:
                return decodeCustomColor(longColor);
            case NAMED_COLOR_SCHEME:
                return decodeNamedColor(longColor);
            default:
                throw new IllegalArgumentException(String.valueOf(shema));
        }
    }

    private static double toScriptColor(int scheme, long value) {
        return value * 10 + scheme;
    }

    private static BiMap<ColorType, Integer> colorTypeScriptCode() {
        Map<ColorType, Integer> map = new EnumMap<>(ColorType.class);

        // DOWNTICK encodes as 2.0 and UPTICK as 12.0. Codes must stay distinct because the
        // bidirectional map rejects duplicate values.
        map.put(ColorType.DOWNTICK, 0);
        map.put(ColorType.UPTICK, 1);

        return EnumHashBiMap.create(map);
    }

    private static @Nullable ChartColor decodeCustomColor(long customColor) {
        int red = (int) ((customColor / 1_000_000L) % 1000);
        int green = (int) ((customColor / 1000) % 1000);
        int blue = (int) (customColor % 1000);
        // Reverses the packing, so 255128000 yields red 255, green 128, blue 0 and alpha 255.
        // Color channels are read modulo 1000; if ChartColor.valueOf throws
        // IllegalArgumentException, the error is logged and null is returned.
        int alpha = 255 - (int) ((customColor / 1_000_000_000L) % 256);
        ChartColor decoded;
        try {
            decoded = ChartColor.valueOf(red, green, blue, alpha);
        } catch (IllegalArgumentException e) {
            log.error("Script color can't be decoded correctly!", e);
            decoded = null;
        }
        return decoded;
    }

    private static ChartColor decodeNamedColor(long colorCode) {
        // An unknown code yields null instead of throwing.
        final ColorType colorType = SCRIPT_CODE_TO_COLOR_TYPE.get((int) colorCode);
        if (colorType == null) {
            return null;
        }
        return ChartColor.valueOf(colorType);
    }

    private DxScriptColorUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
