/*
 * Observable settings for a vertical line: width, line style, font size and two colors. Each
 * setter stores the new value and then fires REPAINT so that listeners redraw. The no-argument
 * constructor takes the width and font size from the BaseStylesParser defaults, uses the
 * SHORTDASHED style, and sets the base and alternate colors to AWT green and yellow. The
 * five-argument constructor stores its arguments as given, and no setter checks its value.
 */
package com.fenvetro.dxchartpro.core.indicators.plot;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorVerticalLineStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.theme.styles.BaseStylesParser;

import java.awt.Color;

public class VerticalLineSettings extends SimpleModel<IndicatorEvent> {

    private int width;
    private IndicatorVerticalLineStyle lineStyle;
    private int fontSize;
    private ChartColor baseColor;
    private ChartColor alternateColor;

    public VerticalLineSettings(int width, IndicatorVerticalLineStyle lineStyle, int fontSize, ChartColor baseColor,
                                ChartColor alternateColor) {
        this.width = width;
        this.lineStyle = lineStyle;
        this.fontSize = fontSize;
        this.baseColor = baseColor;
        this.alternateColor = alternateColor;
    }

    /**
     * BaseStylesParser.instantiate() is called once for the width and again for the font size.
     */
    public VerticalLineSettings() {
        width = BaseStylesParser.instantiate().VERTICAL_LINE_SETTINGS_DEFAULT_WIDTH;
        lineStyle = IndicatorVerticalLineStyle.SHORTDASHED;
        fontSize = BaseStylesParser.instantiate().VERTICAL_LINE_SETTINGS_FONT_SIZE;
        baseColor = ChartColor.valueOf(Color.GREEN);
        alternateColor = ChartColor.valueOf(Color.YELLOW);
    }

    public int getWidth() {
        return width;
    }

    public IndicatorVerticalLineStyle getLineStyle() {
        return lineStyle;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setWidth(int value) {
        width = value;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setLineStyle(IndicatorVerticalLineStyle value) {
        lineStyle = value;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setFontSize(int value) {
        fontSize = value;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public ChartColor getBaseColor() {
        return baseColor;
    }

    public ChartColor getAlternateColor() {
        return alternateColor;
    }

    public void setBaseColor(ChartColor color) {
        baseColor = color;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setAlternateColor(ChartColor color) {
        alternateColor = color;
        fireModelChanged(IndicatorEvent.REPAINT);
    }
}
