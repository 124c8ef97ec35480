/*
 * Adds an optional color and a customizable flag to the shared label metadata; both are set once
 * in the constructor and only read afterwards.
 */
package com.fenvetro.dxchartpro.indicator.api;

import com.fenvetro.dxchartpro.theme.color.ChartColor;

import org.jetbrains.annotations.Nullable;

/**
 * Describes a label that an indicator draws, with its color.
 */
public final class IndicatorLabelDescription extends IndicatorMetadata {
    @Nullable private final ChartColor color;
    private final boolean colorCustomizable;

    /**
     * The short form gives a label with no color, so getColor returns null and the color is not
     * customizable.
     */
    public IndicatorLabelDescription(String id, String name, String description, String url, String relateTo) {
        this(id, name, description, url, relateTo, null, false);
    }

    public IndicatorLabelDescription(String id, String name, String description, String url, String relateTo,
                                     @Nullable ChartColor color, boolean colorCustomizable) {
        super(id, name, description, url, relateTo);
        this.color = color;
        this.colorCustomizable = colorCustomizable;
    }

    @Nullable
    public ChartColor getColor() {
        return color;
    }

    public boolean isColorCustomizable() {
        return colorCustomizable;
    }
}
