package com.fenvetro.dxchartpro.indicator.api;

import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileColors;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorBarAlignment;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubblePlacement;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.dxfeed.event.candle.Candle;

import java.util.Map;
import java.util.function.IntFunction;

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
     * @param recomputeLastCandle whether the last candle is computed again
     * @param offset a shift of the value in candles
     */
    void setPlot(@NotNull String plotId, int index, @Nullable Double value, @Nullable ChartColor color, Boolean recomputeLastCandle, double offset);

    /**
     * Put signal data item.
     * See {@link #setPlot} for more information.
     */
    void setSignal(@NotNull String signalId, int index, @Nullable Boolean value, @Nullable ChartColor color, double offset);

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
    void setCloudBounds(@NotNull String cloudId, int index, @Nullable CloudData bounds);

    /**
     * Enable indicator vertical line.
     *
     * @param lineId     line id
     * @param index      line x position
     * @param text       line label
     * @param lineColor  new line color
     * @param colorCustomizable whether the user's color setting overrides lineColor
     */
    void enableVerticalLine(@NotNull String lineId, int index, @NotNull String text, ChartColor lineColor, boolean colorCustomizable);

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
     * @param isVisible label visibility
     */
    void enableLabel(@NotNull String labelId, @NotNull String text, @Nullable ChartColor color, boolean isVisible);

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
     * @param offset a shift of the bubble in candles
     * @param placement bubble placement, null for the default
     * @param alignment bubble alignment on the bar, null for the default
     */
    void setChartBubble(@NotNull String bubbleId, int index, @Nullable Double value, @NotNull String text, @Nullable ChartColor color, double offset,
                        @Nullable IndicatorChartBubblePlacement placement, @Nullable IndicatorBarAlignment alignment);

    /**
     * Sets the profile computed by the script (found by uuid) at the candle index.
     */
    void setProfile(@NotNull String profileId, int candleIndex, @NotNull IntFunction<Candle> candleGetter, @NotNull String uuid,
                    double opacity, @NotNull ChartProfileColors colors);

    /**
     * Sets a plot candle at the candle index; a null price clears it.
     */
    void setPlotCandle(@NotNull String plotCandleId, int candleIndex, @Nullable Double open, @Nullable Double high,
                       @Nullable Double low, @Nullable Double close, @Nullable ChartColor color,
                       @Nullable ChartColor wickColor, @Nullable ChartColor borderColor, double offset);

    /**
     * Replaces the script state reported with the data.
     */
    void setScriptState(@NotNull Map<ExecutionStateCode, String> state);
}
