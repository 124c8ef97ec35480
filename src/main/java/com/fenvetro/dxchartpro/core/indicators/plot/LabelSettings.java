package com.fenvetro.dxchartpro.core.indicators.plot;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.IndicatorLabelDescription;
import com.fenvetro.dxchartpro.indicator.api.LabelData;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Color;

/**
 * User settings of an indicator label: its color, or null to use the color the indicator gives.
 */
public class LabelSettings extends SimpleModel<IndicatorEvent> implements Assignable<LabelSettings> {
    private ChartColor color;

    public ChartColor getColor() {
        return color;
    }

    public void setColor(ChartColor color) {
        this.color = color;
        // Fires REPAINT even when the color is unchanged, including a reset to null.
        fireModelChanged(IndicatorEvent.REPAINT);
    }

    @Override
    public void assignFrom(LabelSettings src) {
        // Goes through the setter so listeners get a REPAINT; a null src fails on src.color.
        setColor(src.color);
    }

    /**
     * The color set by the user, else the color of the label's data, else the default.
     */
    public static Color getColorOrDefault(LabelSettings settings, IndicatorLabelDescription description,
                                          LabelData labelData, Color defaultColor) {
        if (settings != null && settings.getColor() != null) {
            return settings.getColor().toColor();
        }
        if (labelData != null && labelData.getColor() != null) {
            return labelData.getColor().toColor();
        }
        // Reached when neither source has a color; defaultColor is returned as given, even when it
        // is null.
        return defaultColor;
    }
}
