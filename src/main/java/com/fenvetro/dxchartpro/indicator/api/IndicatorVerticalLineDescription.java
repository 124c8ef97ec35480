/*
 * Describes a vertical line by its metadata, an optional colour, and whether users may change that
 * colour.
 */
package com.fenvetro.dxchartpro.indicator.api;

import com.fenvetro.dxchartpro.theme.color.ChartColor;

import org.jetbrains.annotations.Nullable;

/**
 * Describes a vertical line that an indicator draws across its panel at chosen candles.
 */
public final class IndicatorVerticalLineDescription extends IndicatorMetadata {
    /**
     * Null means the description sets no colour of its own.
     */
    @Nullable private final ChartColor color;
    private final boolean colorCustomizable;

    public IndicatorVerticalLineDescription(String id, String name, String description, String url, String relateTo,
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
