/*
 * Holds the visual defaults for one indicator plot: a line width, a marker style and a line style,
 * plus either a single colour or a set of uptick, downtick, neutral and infobox text colours. Both
 * constructors validate the shared defaults before assigning them and only then check their own
 * colours, so a bad width or a null style is reported before any null colour. The getters return
 * what construction stored, and the class has no setters.
 */
package com.fenvetro.dxchartpro.indicator.api;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public final class IndicatorPlotStyle {

    private final ChartColor defaultColor;
    private ChartColor uptickColor;
    private ChartColor downtickColor;
    private ChartColor neutralColor;
    private ChartColor infoboxTextColor;
    private final int defaultWidth;
    private final IndicatorPlotMarkerStyle defaultMarkerStyle;
    private final IndicatorPlotLineStyle defaultLineStyle;

    /**
     * Single-colour form: the tick colours and the infobox text colour stay null, so callers using
     * this form must read getDefaultColor.
     */
    public IndicatorPlotStyle(ChartColor defaultColor, int defaultWidth,
                              IndicatorPlotMarkerStyle defaultMarkerStyle, IndicatorPlotLineStyle defaultLineStyle) {
        validateDafaults(defaultWidth, defaultMarkerStyle, defaultLineStyle);
        this.defaultWidth = defaultWidth;
        this.defaultMarkerStyle = defaultMarkerStyle;
        this.defaultLineStyle = defaultLineStyle;
        validateColorArguments(defaultColor);
        this.defaultColor = defaultColor;
    }

    /**
     * Tick-colour form: the three tick colours must be non-null, and infoboxTextColor is also
     * stored as the default colour, so getDefaultColor and getInfoboxTextColor return the same
     * object.
     */
    public IndicatorPlotStyle(ChartColor uptickColor, ChartColor downtickColor, ChartColor neutralColor, ChartColor infoboxTextColor,
                              int defaultWidth, IndicatorPlotMarkerStyle defaultMarkerStyle,
                              IndicatorPlotLineStyle defaultLineStyle) {
        validateDafaults(defaultWidth, defaultMarkerStyle, defaultLineStyle);
        this.defaultWidth = defaultWidth;
        this.defaultMarkerStyle = defaultMarkerStyle;
        this.defaultLineStyle = defaultLineStyle;
        validateColorArguments(uptickColor, downtickColor, neutralColor);
        this.defaultColor = infoboxTextColor;
        this.infoboxTextColor = infoboxTextColor;
        this.uptickColor = uptickColor;
        this.downtickColor = downtickColor;
        this.neutralColor = neutralColor;
    }

    private void validateDafaults(int defaultWidth, IndicatorPlotMarkerStyle defaultMarkerStyle,
                                 IndicatorPlotLineStyle defaultLineStyle) {
        if (defaultMarkerStyle == null || defaultLineStyle == null) throw new IllegalArgumentException("Passed arguments cannot be null");
        // Width must be strictly positive: 0 or -1 throws with the message "width", while 1
        // passes.
        if (defaultWidth <= 0) throw new IllegalArgumentException("width");
    }

    /**
     * Varargs lets one check serve both constructors, with one colour or with three; the first
     * null found throws.
     */
    private void validateColorArguments(ChartColor... args) {
        for (var a : args) {
            if (a == null) throw new IllegalArgumentException("Passed color argument cannot be null");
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
}
