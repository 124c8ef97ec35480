/*
 * Observable appearance settings for one plot: color, line style, marker style, width, label and
 * two customization-lock flags. The setters for color, width, line style and marker style fire
 * REPAINT so that listeners redraw. The label and lock setters change state without firing any
 * event. The constructors chain from a plot description, to a style with a name and lock flags, to
 * a style with a label.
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

/**
 * The getters marked as overrides satisfy PaintingStrategySettings, so painters can read these
 * values through that interface.
 */
public class PlotSettings extends SimpleModel<IndicatorEvent> implements PaintingStrategySettings {

    /**
     * Stays null under the no-argument constructor until setColor is called; the style
     * constructors take it from the style's default color.
     */
    private ChartColor color;
    private IndicatorPlotLineStyle lineStyle = IndicatorPlotLineStyle.SOLID;
    private IndicatorPlotMarkerStyle markerStyle = IndicatorPlotMarkerStyle.NO;
    private int width = 1;
    private String plotLabel = "";
    private boolean colorCustomizationIsProhibited;
    private boolean lineStyleCustomizationIsProhibited;

    /**
     * Leaves a solid line, no markers, width 1, an empty label, a null color and both locks off.
     */
    public PlotSettings() {
        // Default settings object
    }

    public PlotSettings(IndicatorPlotStyle style, String plotLabel) {
        this.lineStyle = style.getDefaultLineStyle();
        this.markerStyle = style.getDefaultMarkerStyle();
        this.color = style.getDefaultColor();
        this.width = style.getDefaultWidth();
        this.plotLabel = plotLabel;
    }

    public PlotSettings(IndicatorPlotStyle style, String plotLabel, boolean colorCustomizationIsProhibited,
                        boolean lineStyleCustomizationIsProhibited) {
        this(style, plotLabel);
        this.colorCustomizationIsProhibited = colorCustomizationIsProhibited;
        this.lineStyleCustomizationIsProhibited = lineStyleCustomizationIsProhibited;
    }

    /**
     * The plot's name becomes the label, and each lock flag is true when the matching FORBIDDEN
     * attribute is present on the description.
     */
    public PlotSettings(IndicatorPlotDescription plotDescription) {
        this(plotDescription.getStyle(), plotDescription.getName(),
             plotDescription.getAttributes().contains(IndicatorPlotAttribute.COLOR_CUSTOMIZATION_FORBIDDEN),
             plotDescription.getAttributes().contains(IndicatorPlotAttribute.LINE_STYLE_CUSTOMIZATION_FORBIDDEN));
    }

    @Override
    public ChartColor getColor() {
        return color;
    }

    public void setColor(ChartColor color) {
        this.color = color;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    @Override
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    @Override
    public IndicatorPlotLineStyle getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(IndicatorPlotLineStyle lineStyle) {
        this.lineStyle = lineStyle;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    @Override
    public IndicatorPlotMarkerStyle getMarkerStyle() {
        return markerStyle;
    }

    public void setMarkerStyle(IndicatorPlotMarkerStyle markerStyle) {
        this.markerStyle = markerStyle;
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    @Override
    public String getPlotLabel() {
        return plotLabel;
    }

    /**
     * Unlike the appearance setters, this fires no REPAINT, so a label change shows only when
     * something else triggers a redraw.
     */
    public void setPlotLabel(String plotLabel) {
        this.plotLabel = plotLabel;
    }

    public boolean isColorCustomizationIsProhibited() {
        return colorCustomizationIsProhibited;
    }

    /**
     * Both lock flags are stored only. Nothing in this class checks them, so setColor and
     * setLineStyle still apply while they are set.
     */
    public void setColorCustomizationIsProhibited(boolean colorCustomizationIsProhibited) {
        this.colorCustomizationIsProhibited = colorCustomizationIsProhibited;
    }

    public boolean isLineStyleCustomizationIsProhibited() {
        return lineStyleCustomizationIsProhibited;
    }

    public void setLineStyleCustomizationIsProhibited(boolean lineStyleCustomizationIsProhibited) {
        this.lineStyleCustomizationIsProhibited = lineStyleCustomizationIsProhibited;
    }

}
