package com.fenvetro.dxchartpro.indicator.api.util;

import com.fenvetro.dxchartpro.theme.color.ChartColor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ValueList<E> {
    int getCount();

    @Nullable
    E getElement(int index);

    @Nullable
    default ChartColor getCustomElementColor(int i) {
        return null;
    }

    @NotNull
    default ChartColor getElementColor(int i, @NotNull ChartColor defaultColor) {
        // A custom color, where present, wins over the default passed in.
        ChartColor customColor = getCustomElementColor(i);

        return customColor != null ? customColor : defaultColor;
    }

    /**
     * By default this does nothing, so stored values are kept only where an implementation
     * overrides it.
     */
    default void setPlotValue(Object value, int index) {
    }
}
