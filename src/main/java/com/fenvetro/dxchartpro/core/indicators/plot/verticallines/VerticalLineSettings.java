/*
 * Holds the display settings of a vertical line plot: width, line style, font size and color. Each
 * setter stores its value and fires a REPAINT event to the model's listeners. Lombok generates the
 * getters, an all-arguments constructor that sets the fields without firing events, and equals and
 * hashCode that leave out superclass state.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.verticallines;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.core.indicators.plot.Assignable;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorVerticalLineStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.theme.styles.BaseStylesParser;

import java.awt.Color;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode(callSuper = false)
@AllArgsConstructor
public class VerticalLineSettings extends SimpleModel<IndicatorEvent> implements Assignable<VerticalLineSettings> {
    private int width;
    private IndicatorVerticalLineStyle lineStyle;
    private int fontSize;
    private ChartColor color;

    /**
     * Width and font size come from the styles parser; the line style defaults to short-dashed and
     * the color to green.
     */
    public VerticalLineSettings() {
        width = BaseStylesParser.instantiate().VERTICAL_LINE_SETTINGS_DEFAULT_WIDTH;
        lineStyle = IndicatorVerticalLineStyle.SHORTDASHED;
        fontSize = BaseStylesParser.instantiate().VERTICAL_LINE_SETTINGS_FONT_SIZE;
        color = ChartColor.valueOf(Color.GREEN);
    }

    public void setWidth(int width) {
        this.width = width;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setLineStyle(IndicatorVerticalLineStyle lineStyle) {
        this.lineStyle = lineStyle;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setColor(ChartColor color) {
        this.color = color;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    @Override
    public void assignFrom(VerticalLineSettings src) {
        setWidth(src.getWidth());
        setLineStyle(src.getLineStyle());
        setFontSize(src.getFontSize());
        setColor(src.getColor());
    }
}
