/*
 * Extends the simple volume value with a layout alignment and a second pair of value-area indices
 * with their own color, all fixed at construction; filling, relative bar values and the computed
 * POC and value area come from the parent.
 */
package com.fenvetro.dxchartpro.data.profile;

import com.fenvetro.dxchartpro.core.indicators.plot.profile.ChartProfileAlign;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

/**
 * Volume profile representation, which contains information about volume for some price interval
 */
public class VolumeChartProfileValue extends SimpleChartProfileValue {

    private final ChartProfileAlign align;
    /**
     * Given by the caller and never recomputed, unlike highVaIndex and lowVaIndex, which fill
     * derives from the interval.
     */
    private final int dataHighVaIndex;
    private final int dataLowVaIndex;
    private final ChartColor dataVaColor;

    public VolumeChartProfileValue(
            double minPrice,
            double maxPrice,
            int length,
            double opacity,
            int originalItemsCount,
            ChartColor color,
            ChartColor pocColor,
            ChartColor vaColor,
            double priceStep,
            double yMin,
            ChartProfileAlign align,
            int dataHighVaIndex,
            int dataLowVaIndex,
            ChartColor dataVaColor
    ) {
        // Length becomes the parent's profile item count and the size of its values array.
        super(minPrice, maxPrice, length, opacity, originalItemsCount, color, pocColor, vaColor, priceStep, yMin);
        this.align = align;
        this.dataHighVaIndex = dataHighVaIndex;
        this.dataLowVaIndex = dataLowVaIndex;
        this.dataVaColor = dataVaColor;
    }

    public ChartProfileAlign getAlign() {
        return align;
    }

    public int getDataHighVaIndex() {
        return dataHighVaIndex;
    }

    public int getDataLowVaIndex() {
        return dataLowVaIndex;
    }

    public ChartColor getDataVaColor() {
        return dataVaColor;
    }
}
