package com.fenvetro.dxchartpro.indicator.dxscript.shell.records;

import com.fenvetro.dxsp.ResultRecord;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Class contains methods for working with plot candle outputs.
 * While {@link ResultRecord} is a container of various dxscript types, it can be confusing to remember the mapping between
 * entity a user puts in some script and a produce {@link ResultRecord}.
 */
public final class PlotCandleRecord {

    /**
     * Field keys in the plot candle ResultRecord; "wickcolor" and "bordercolor" are all lowercase
     * unlike keys in other records.
     */
    private static final String OPEN = "open";
    private static final String HIGH = "high";
    private static final String LOW = "low";
    private static final String CLOSE = "close";
    private static final String COLOR = "color";
    private static final String WICK_COLOR = "wickcolor";
    private static final String BORDER_COLOR = "bordercolor";
    private static final String OFFSET = "offset";

    /**
     * Returns the open price output of a plot candle.
     *
     * @param output plot candle output to process
     *
     * @return numerical output
     */
    @NotNull
    public static ResultRecord getOpen(@NotNull final ResultRecord output) {
        // Every getter here throws NullPointerException if its field is missing.
        return Objects.requireNonNull(output.getField(OPEN));
    }

    /**
     * Returns the high price output of a plot candle.
     *
     * @param output plot candle output to process
     *
     * @return numerical output
     */
    @NotNull
    public static ResultRecord getHigh(@NotNull final ResultRecord output) {
        return Objects.requireNonNull(output.getField(HIGH));
    }

    /**
     * Returns the low price output of a plot candle.
     *
     * @param output plot candle output to process
     *
     * @return numerical output
     */
    @NotNull
    public static ResultRecord getLow(@NotNull final ResultRecord output) {
        return Objects.requireNonNull(output.getField(LOW));
    }

    /**
     * Returns the close price output of a plot candle.
     *
     * @param output plot candle output to process
     *
     * @return numerical output
     */
    @NotNull
    public static ResultRecord getClose(@NotNull final ResultRecord output) {
        return Objects.requireNonNull(output.getField(CLOSE));
    }

    /**
     * Returns plot candle color output.
     *
     * @param output plot candle output to process
     *
     * @return output with color in a hex string representation (like #FF00FF)
     */
    @NotNull
    public static ResultRecord getColor(@NotNull final ResultRecord output) {
        return Objects.requireNonNull(output.getField(COLOR));
    }

    /**
     * Returns a wick color output of a plot candle.
     *
     * @param output plot candle output to process
     *
     * @return output with color in a hex string representation (like #FF00FF)
     */
    @NotNull
    public static ResultRecord getWickColor(@NotNull final ResultRecord output) {
        return Objects.requireNonNull(output.getField(WICK_COLOR));
    }

    /**
     * Returns a border color output of a plot candle.
     *
     * @param output plot candle output to process
     *
     * @return output with color in a hex string representation (like #FF00FF)
     */
    @NotNull
    public static ResultRecord getBorderColor(@NotNull final ResultRecord output) {
        return Objects.requireNonNull(output.getField(BORDER_COLOR));
    }

    /**
     * Returns a candle offset output in a plot.
     *
     * @param output plot candle output to process
     *
     * @return output numerical value
     */
    @NotNull
    public static ResultRecord getOffset(@NotNull final ResultRecord output) {
        return Objects.requireNonNull(output.getField(OFFSET));
    }

    /**
     * Static accessors only; the constructor always throws.
     */
    private PlotCandleRecord() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
