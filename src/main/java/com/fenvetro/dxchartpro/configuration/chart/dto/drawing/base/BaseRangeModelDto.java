/*
 * Holds settings for a drawing bounded by two lines, adding to the inherited two points and
 * highlighter an on/off flag, a line style and a color for each line. Both lines start enabled,
 * while their styles and colors stay null until set.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Lombok's toString here prints only the six fields declared in this class, while equals and
 * hashCode also compare inherited state.
 */
@ToString
@EqualsAndHashCode(callSuper = true)
public class BaseRangeModelDto extends TwoPointsWithBackgroundModelDto {
    /**
     * Defaults to true, so the first line shows unless its setter is called with false.
     */
    @Getter
    private boolean firstLineEnabled = true;
    @Getter
    private LineStyleDto firstLineStyle;
    @Getter
    private ChartColorDto firstLineColor;
    @Getter
    private boolean secondLineEnabled = true;
    @Getter
    private LineStyleDto secondLineStyle;
    @Getter
    private ChartColorDto secondLineColor;

    public void setFirstLineEnabled(boolean firstLineEnabled) {
        this.firstLineEnabled = firstLineEnabled;
    }

    public void setFirstLineStyle(LineStyleDto firstLineStyle) {
        this.firstLineStyle = firstLineStyle;
    }

    public void setFirstLineColor(ChartColorDto firstLineColor) {
        this.firstLineColor = firstLineColor;
    }

    public void setSecondLineEnabled(boolean secondLineEnabled) {
        this.secondLineEnabled = secondLineEnabled;
    }

    public void setSecondLineStyle(LineStyleDto secondLineStyle) {
        this.secondLineStyle = secondLineStyle;
    }

    public void setSecondLineColor(ChartColorDto secondLineColor) {
        this.secondLineColor = secondLineColor;
    }
}
