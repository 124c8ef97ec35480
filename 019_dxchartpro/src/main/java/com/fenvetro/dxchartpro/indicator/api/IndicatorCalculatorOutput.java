package com.fenvetro.dxchartpro.indicator.api;

import com.fenvetro.dxchartpro.theme.color.ChartColor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Defines a set of methods that an indicator implementation can call to fill its output data.
 */
public interface IndicatorCalculatorOutput {
    /**
     * Puts a given {@code value} with a color and properties corresponding to its {@code plotId}
     * into output plot data.
     *
     * @param plotId a specific plot in its indicator.
     * @param index a sequence number of the candle the data is created for.
     * @param value a specific value of the output data for this index.
     * @param color a custom color set for this plot data item.
     * @param visible a custom visibility
     * @param width  a custom line width for this plot
     */
    void setPlot(@NotNull String plotId, int index, @Nullable Double value, @Nullable ChartColor color, Boolean visible, double width);

    /**
     * Put signal data item.
     * See {@link #setPlot} for more information.
     */
    void setSignal(@NotNull String signalId, int index, @Nullable Boolean value, @Nullable ChartColor color, double size);

    /**
     * Sets a custom price color for the candle at index; null is allowed.
     */
    void setPriceColor(int index, @Nullable ChartColor color);

    /**
     * Marks the alert with this id as triggered at the candle index.
     */
    void addTriggeredAlert(@NotNull String alertId, int index);

    /**
     * Sets cloud area for the given candle index. See {@link #setPlot} for more information.
     *
     * @param cloudId a specific cloud in its indicator.
     * @param index a sequence number of the candle the data is created for.
     * @param bounds upper and lower cloud bounds
     */
    void setCloudBounds(@NotNull String cloudId, int index, @Nullable DoublesPair bounds);

    /**
     * Enable indicator vertical line.
     *
     * @param lineId     line id
     * @param index      line x position
     * @param text       line label
     * @param lineColor  new line color
     */
    void enableVerticalLine(@NotNull String lineId, int index, @NotNull String text, ChartColor lineColor);

    /**
     * Disable indicator vertical line.
     *
     * @param lineId   line id
     * @param index    line x position
     */
    void disableVerticalLine(@NotNull String lineId, int index);

    /**
     * Enable indicator chart label.
     *
     * @param labelId   label id
     * @param text      new text
     * @param color     label color
     */
    void enableLabel(@NotNull String labelId, @NotNull String text, @NotNull ChartColor color);

    /**
     * Disable indicator chart label.
     *
     * @param labelId   label id
     */
    void disableLabel(@NotNull String labelId);

    /**
     * Adds chart bubble to candle data
     *
     * See {@link #setPlot} for more information.
     *
     * @param bubbleId chart bubble id
     * @param index x position
     * @param value y position
     * @param text chart bubble text
     * @param color chart bubble color
     * @param size bubble radius
     */
    void setChartBubble(@NotNull String bubbleId, int index, @Nullable Double value, @NotNull String text, @Nullable ChartColor color, double size);
}
