/*
 * Holds a plot's default rendering settings in one of two modes: a single default color, or
 * uptick, downtick and neutral colors plus an infobox text color. Both constructors check width
 * and the marker and line styles first, then the colors, and throw IllegalArgumentException at the
 * first failure. A constructed instance therefore always has a positive width and non-null marker
 * and line styles. The directional-color getters return null for an instance built with a single
 * color.
 */
package com.fenvetro.dxchartpro.indicator.api;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

/**
 * Defines the visual styling for a plot in a technical indicator.
 * <p>
 * This final class encapsulates default styling attributes such as color, line width, line style, marker style, and
 * numeric precision. It supports either a single default color or a set of directional colors (uptick/downtick) for
 * more flexible series rendering.
 * </p>
 * <p>
 * The class validates input values and throws {@link IllegalArgumentException} for invalid or
 * null arguments.
 * </p>
 */
public final class IndicatorPlotStyle {

    private final ChartColor defaultColor;
    /**
     * These four are not final because the single-color constructor never assigns them, so they
     * stay null there.
     */
    private ChartColor uptickColor;
    private ChartColor downtickColor;
    private ChartColor neutralColor;
    private ChartColor infoboxTextColor;

    private final int defaultWidth;
    private final IndicatorPlotMarkerStyle defaultMarkerStyle;
    private final IndicatorPlotLineStyle defaultLineStyle;

    /**
     * Not validated: any int, including a negative one, is stored as given.
     */
    private final int defaultPrecision;

    public IndicatorPlotStyle(ChartColor defaultColor,
                              int defaultWidth,
                              IndicatorPlotMarkerStyle defaultMarkerStyle,
                              IndicatorPlotLineStyle defaultLineStyle,
                              int defaultPrecision) {
        // Runs before any field is set, so a bad width or a null style throws before the object is
        // partly filled.
        validateDafaults(defaultWidth, defaultMarkerStyle, defaultLineStyle);

        this.defaultWidth = defaultWidth;
        this.defaultPrecision = defaultPrecision;
        this.defaultMarkerStyle = defaultMarkerStyle;
        this.defaultLineStyle = defaultLineStyle;

        // Only the one color is null-checked here; a null defaultColor throws even though width
        // and styles already passed.
        validateColorArguments(defaultColor);
        this.defaultColor = defaultColor;
    }

    public IndicatorPlotStyle(ChartColor uptickColor,
                              ChartColor downtickColor,
                              ChartColor neutralColor,
                              ChartColor infoboxTextColor,
                              int defaultWidth,
                              IndicatorPlotMarkerStyle defaultMarkerStyle,
                              IndicatorPlotLineStyle defaultLineStyle, int defaultPrecision) {
        validateDafaults(defaultWidth, defaultMarkerStyle, defaultLineStyle);

        this.defaultWidth = defaultWidth;
        this.defaultMarkerStyle = defaultMarkerStyle;
        this.defaultLineStyle = defaultLineStyle;
        this.defaultPrecision = defaultPrecision;

        // The infobox text color is not in this check, so a null there is stored in both
        // defaultColor and infoboxTextColor.
        validateColorArguments(uptickColor, downtickColor, neutralColor);
        // In directional mode getDefaultColor returns the infobox text color.
        this.defaultColor = infoboxTextColor;
        this.infoboxTextColor = infoboxTextColor;
        this.uptickColor = uptickColor;
        this.downtickColor = downtickColor;
        this.neutralColor = neutralColor;
    }

    private void validateDafaults(int defaultWidth,
                                  IndicatorPlotMarkerStyle defaultMarkerStyle,
                                  IndicatorPlotLineStyle defaultLineStyle) {
        if (defaultMarkerStyle == null || defaultLineStyle == null) {
            throw new IllegalArgumentException("Passed arguments cannot be null");
        }

        // Width must be at least 1; for example 0 or -2 throws with the message "width".
        if (defaultWidth <= 0) {
            throw new IllegalArgumentException("width");
        }
    }

    /**
     * Checks in argument order and throws at the first null, so later colors are not examined.
     */
    private void validateColorArguments(ChartColor... colors) {
        for (ChartColor color : colors) {
            if (color == null) {
                throw new IllegalArgumentException("Passed color argument cannot be null");
            }
        }
    }

    public ChartColor getDefaultColor() {
        return defaultColor;
    }

    public ChartColor getUptickColor() {
        return uptickColor;
    }

    public ChartColor getDowntickColor() {
        return downtickColor;
    }

    public ChartColor getNeutralColor() {
        return neutralColor;
    }

    public ChartColor getInfoboxTextColor() {
        return infoboxTextColor;
    }

    public int getDefaultWidth() {
        return defaultWidth;
    }

    public IndicatorPlotMarkerStyle getDefaultMarkerStyle() {
        return defaultMarkerStyle;
    }

    public IndicatorPlotLineStyle getDefaultLineStyle() {
        return defaultLineStyle;
    }

    public int getDefaultPrecision() {
        return defaultPrecision;
    }
}
