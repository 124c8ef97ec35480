package com.fenvetro.dxchartpro.drawing.base;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.drawing.Colorable;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.LineStyle;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Originator
@EqualsAndHashCode(callSuper = true)
public class BaseFibonacciExtensions3PointModel extends BaseFibonacciExtensionsModel {
    @OriginatorState(group = "STYLE")
    @Getter
    private LineStyle extensionLineStyle;
    @OriginatorState(group = "STYLE")
    private ColorModel extensionLineColor;

    @OriginatorState(group = "COORDINATES")
    @Getter
    private DrawingPoint thirdPoint;

    /**
     * Only this constructor passes no ChartSettings; the other one also passes the curve
     * multipliers.
     */
    public BaseFibonacciExtensions3PointModel() {
        init(null);
    }

    public BaseFibonacciExtensions3PointModel(ChartSettings chartSettings) {
        init(chartSettings, getCurveMultipliers());
    }

    @Override
    protected void init(ChartSettings chartSettings, double... curveMultipliers) {
        super.init(chartSettings, curveMultipliers);

        thirdPoint = new DrawingPoint();
        // A NaN price leaves the third point invalid, so getPoints omits it until it is placed.
        thirdPoint.setPrice(Double.NaN);

        // The extension line starts at the main line's width, drawn long-dashed.
        extensionLineStyle = new LineStyle(getLineStyle().getWidth(), IndicatorPlotLineStyle.LONGDASHED);

        // Starts with a null color.
        extensionLineColor = new ColorModel(null);
    }

    public void setExtensionLineStyle(LineStyle lineStyle) {
        this.extensionLineStyle = lineStyle;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public ChartColor getExtensionLineColor() {
        return extensionLineColor.getColor();
    }

    public ChartColor getExtensionLinePureColor() {
        return extensionLineColor.getPureColor();
    }

    public Colorable getExtensionLineColorModel() {
        return extensionLineColor;
    }

    public void setExtensionLineColor(ChartColor color) {
        this.extensionLineColor.setColor(color);
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setThirdPoint(DrawingPoint thirdPoint) {
        this.thirdPoint = thirdPoint;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public List<DrawingPoint> getPoints() {
        List<DrawingPoint> res = super.getPoints();
        // Only a valid third point is added; otherwise the list holds just the base points.
        if (thirdPoint.isValid()) {
            res.add(thirdPoint);
        }
        return res;
    }

    @Override
    public int getActivePointSize() {
        // The hit area grows with the wider of the two lines. Example: widths 1 and 3 give 4 + 2*3
        // = 10.
        return 4 + 2 * Math.max(getLineStyle().getWidth(), getExtensionLineStyle().getWidth());
    }

    @Override
    public void cleanupDefaults() {
        super.cleanupDefaults();
        // Gives a fresh point without the NaN price set in init.
        thirdPoint = new DrawingPoint();
    }

}
