/*
 * Model for a range drawing that adds two boundary lines to the two-point line with a background,
 * each line with its own on/off flag, line style and optional color. Every setter stores its value
 * and fires a REPAINT drawing event, and the color setters fire it only when the value changes. A
 * line color left unset falls back to the settings color when it is read, and the settings
 * constructor gives the background that same color.
 */
package com.fenvetro.dxchartpro.drawing.base;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.ParallelSource;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.Objects;

import lombok.EqualsAndHashCode;
import org.jetbrains.annotations.Nullable;

@Originator
@EqualsAndHashCode(callSuper = true)
public abstract class BaseRangeModel extends BaseTwoPointsWithBackgroundLineModel implements ParallelSource {

    @OriginatorState(group = "STYLE")
    private boolean firstLineEnabled = true;
    @OriginatorState(group = "STYLE")
    private LineStyle firstLineStyle = new LineStyle();
    /**
     * Null means no explicit color, so getFirstLineColor reports the settings color instead.
     */
    @OriginatorState(group = "STYLE")
    private ChartColor firstLineColor;
    @OriginatorState(group = "STYLE")
    private boolean secondLineEnabled = true;
    @OriginatorState(group = "STYLE")
    private LineStyle secondLineStyle = new LineStyle();
    @OriginatorState(group = "STYLE")
    private ChartColor secondLineColor;

    public BaseRangeModel() {
    }

    public BaseRangeModel(ChartSettings chartSettings) {
        super(chartSettings);
        // This runs after the superclass constructors and field initializers, so the background
        // object already exists here.
        getBackground().setColor(getSettingsColor());
    }

    public void setFirstLineStyle(LineStyle lineStyle) {
        firstLineStyle = lineStyle;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setSecondLineStyle(LineStyle lineStyle) {
        secondLineStyle = lineStyle;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setFirstLineEnabled(boolean enabled){
        firstLineEnabled = enabled;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setSecondLineEnabled(boolean enabled){
        secondLineEnabled = enabled;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Nullable
    public final ChartColor getFirstLineColor() {
        // A stored color wins; otherwise getSettingsColor is asked on every call, and its result
        // is never copied into the field.
        if (firstLineColor != null) {
            return firstLineColor;
        }
        return getSettingsColor();
    }

    public void setFirstLineColor(@Nullable ChartColor color) {
        // Objects.equals handles null on either side and skips the repaint when nothing changes;
        // passing null clears the override.
        if (!Objects.equals(firstLineColor, color)) {
            firstLineColor = color;
            fireModelChanged(DrawingEvent.REPAINT);
        }
    }

    @Nullable
    public final ChartColor getSecondLineColor() {
        if (secondLineColor != null) {
            return secondLineColor;
        }
        return getSettingsColor();
    }

    public void setSecondLineColor(@Nullable ChartColor color) {
        if (!Objects.equals(secondLineColor, color)) {
            secondLineColor = color;
            fireModelChanged(DrawingEvent.REPAINT);
        }
    }

    public boolean isFirstLineEnabled() {
        return firstLineEnabled;
    }

    public LineStyle getFirstLineStyle() {
        return firstLineStyle;
    }

    public boolean isSecondLineEnabled() {
        return secondLineEnabled;
    }

    public LineStyle getSecondLineStyle() {
        return secondLineStyle;
    }
}
