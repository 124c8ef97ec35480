/*
 * Holds the body, wick and border colors of a plotted candle and notifies listeners whenever one
 * changes. Colors come from the PlotCandleUtils defaults or from an indicator description, where
 * each null color falls back to its own default. Every setter stores its value and then fires
 * IndicatorEvent.REPAINT, so assignFrom, which goes through the setters, fires three repaint
 * events. The Lombok all-args constructor sets the fields directly and fires nothing.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.plotcandles;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.core.indicators.plot.Assignable;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.plotcandles.IndicatorPlotCandleDescription;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.util.PlotCandleUtils;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class PlotCandleSettings extends SimpleModel<IndicatorEvent> implements Assignable<PlotCandleSettings> {

    private ChartColor color;
    private ChartColor wickColor;
    private ChartColor borderColor;

    public PlotCandleSettings() {
        color = ChartColor.valueOf(PlotCandleUtils.getDefaultColor());
        wickColor = ChartColor.valueOf(PlotCandleUtils.getDefaultWickColor());
        borderColor = ChartColor.valueOf(PlotCandleUtils.getDefaultBorderColor());
    }

    /**
     * Each color is checked separately, so a description that sets only a wick color keeps the
     * default body and border colors.
     */
    public PlotCandleSettings(IndicatorPlotCandleDescription description) {
        color = description.getColor() != null ? description.getColor() : ChartColor.valueOf(PlotCandleUtils.getDefaultColor());
        wickColor = description.getWickColor() != null ? description.getWickColor() : ChartColor.valueOf(PlotCandleUtils.getDefaultWickColor());
        borderColor = description.getBorderColor() != null ? description.getBorderColor() : ChartColor.valueOf(PlotCandleUtils.getDefaultBorderColor());
    }

    public void setColor(ChartColor color) {
        this.color = color;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setWickColor(ChartColor wickColor) {
        this.wickColor = wickColor;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setBorderColor(ChartColor borderColor) {
        this.borderColor = borderColor;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    @Override
    public void assignFrom(PlotCandleSettings src) {
        setColor(src.getColor());
        setWickColor(src.getWickColor());
        setBorderColor(src.getBorderColor());
    }
}
