/*
 * Holds the adjustable appearance of one indicator plot and announces visual changes as model
 * events through the inherited fireModelChanged. Constructors take defaults from a plot style or
 * plot description and write fields directly, so construction fires no event. The hand-written
 * setters for color, width, line style and marker style fire REPAINT, and a marker change into or
 * out of HORIZONTAL fires FORCED_RECALCULATE first; assignFrom reuses those setters to copy
 * another instance.
 */
package com.fenvetro.dxchartpro.core.indicators.plot;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotAttribute;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Lombok adds setters only for fields without a hand-written one, so the two prohibition flags and
 * precision change without firing any event; equality and hash code use this class's fields alone
 * and shift after any setter.
 */
@Getter
@Setter
@EqualsAndHashCode
public class PlotSettings extends SimpleModel<IndicatorEvent> implements
        PaintingStrategySettings,
        Assignable<PlotSettings> {

    private IndicatorPlotLineStyle lineStyle = IndicatorPlotLineStyle.SOLID;
    private IndicatorPlotMarkerStyle markerStyle = IndicatorPlotMarkerStyle.NO;
    private int width = 1;
    private String plotLabel = "";
    private ChartColor color;
    private boolean colorCustomizationIsProhibited;
    private boolean lineStyleCustomizationIsProhibited;
    private int precision;

    public PlotSettings() {
    }

    public PlotSettings(IndicatorPlotStyle style, String plotLabel) {
        lineStyle = style.getDefaultLineStyle();
        markerStyle = style.getDefaultMarkerStyle();
        color = style.getDefaultColor();
        width = style.getDefaultWidth();
        this.plotLabel = plotLabel;
    }

    public PlotSettings(IndicatorPlotStyle style, String plotLabel,
                        boolean colorCustomizationIsProhibited, boolean lineStyleCustomizationIsProhibited) {
        this(style, plotLabel);
        this.colorCustomizationIsProhibited = colorCustomizationIsProhibited;
        this.lineStyleCustomizationIsProhibited = lineStyleCustomizationIsProhibited;
    }

    public PlotSettings(IndicatorPlotDescription plotDescription) {
        this(plotDescription.getStyle(), plotDescription.getName(),
                plotDescription.getAttributes().contains(IndicatorPlotAttribute.COLOR_CUSTOMIZATION_FORBIDDEN),
                plotDescription.getAttributes().contains(IndicatorPlotAttribute.LINE_STYLE_CUSTOMIZATION_FORBIDDEN));
    }

    public void setColor(ChartColor color) {
        this.color = color;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setWidth(int width) {
        this.width = width;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public void setLineStyle(IndicatorPlotLineStyle lineStyle) {
        this.lineStyle = lineStyle;
        fireModelChanged(IndicatorEvent.REPAINT);

    }

    public void setMarkerStyle(IndicatorPlotMarkerStyle markerStyle) {
        // Example: NO to HORIZONTAL fires FORCED_RECALCULATE, then REPAINT; HORIZONTAL to
        // HORIZONTAL, or NO to another non-horizontal style, fires only REPAINT.
        IndicatorPlotMarkerStyle wasStyle = this.markerStyle;
        this.markerStyle = markerStyle;
        // switching to or from the horizontal marker needs a recalculation
        if ((wasStyle == IndicatorPlotMarkerStyle.HORIZONTAL || markerStyle == IndicatorPlotMarkerStyle.HORIZONTAL) &&
                wasStyle != markerStyle) {
            fireModelChanged(IndicatorEvent.FORCED_RECALCULATE);
        }
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    @Override
    public String getPlotLabel() {
        return plotLabel;
    }

    public void setPlotLabel(String plotLabel) {
        // Unlike the other hand-written setters, a label change fires no event.
        this.plotLabel = plotLabel;
    }

    @Override
    public void assignFrom(PlotSettings src) {
        setLineStyle(src.getLineStyle());
        setMarkerStyle(src.getMarkerStyle());
        setWidth(src.getWidth());
        setPlotLabel(src.getPlotLabel());
        setColor(src.getColor());
        setColorCustomizationIsProhibited(src.isColorCustomizationIsProhibited());
        setLineStyleCustomizationIsProhibited(src.isLineStyleCustomizationIsProhibited());
    }
}
