package com.fenvetro.dxchartpro.indicator.dxscript.shell.records;

import com.fenvetro.dxsp.ResultRecord;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class contains methods for working with plot outputs.
 * While {@link ResultRecord} is a container of various dxscript types, it can be confusing to remember the mapping between
 * entity a user puts in some script and a produce {@link ResultRecord}.
 */
public final class PlotRecord {

    /**
     * Field keys in the plot ResultRecord; offset, color and lineStyle are optional, the rest are
     * required.
     */
    private static final String VALUE = "value";
    private static final String COLOR = "color";
    private static final String LINE_STYLE = "lineStyle";
    private static final String LINE_WIDTH = "lineWidth";
    private static final String MARKER = "marker";
    private static final String HIDE_BUBBLE = "hideBubble";
    private static final String OFFSET = "offset";


    /**
     * Returns plot offset if any specified.
     *
     * @param plotOutput plot output to process
     *
     * @return numerical output or {@code null} if no offset specified
     */
    @Nullable
    public static ResultRecord getOffset(@NotNull final ResultRecord plotOutput) {
        // Returned as is; callers must handle null when no offset was given.
        return plotOutput.getField(OFFSET);
    }

    /**
     * Returns numerical value output.
     *
     * @param plotOutput plot output to process
     *
     * @return value output
     */
    @NotNull
    public static ResultRecord getValue(@NotNull final ResultRecord plotOutput) {
        // Required field; throws NullPointerException if absent.
        return Objects.requireNonNull(plotOutput.getField(VALUE));
    }

    /**
     * Returns plot color.
     *
     * @param plotOutput plot output to process
     *
     * @return output with color in a hex string representation (like #FF00FF) or {@code null} if no color specified
     */
    @Nullable
    public static ResultRecord getColor(@NotNull final ResultRecord plotOutput) {
        // May return null, unlike the color getters in the other record classes.
        return plotOutput.getField(COLOR);
    }

    /**
     * Returns line style value.
     *
     * @param plotOutput plot output to process
     *
     * @return line style output or {@code null} if no line style specified
     */
    @Nullable
    public static ResultRecord getLineStyle(@NotNull final ResultRecord plotOutput) {
        return plotOutput.getField(LINE_STYLE);
    }

    /**
     * Returns numerical line width output.
     *
     * @param plotOutput plot output to process
     *
     * @return line width output
     */
    @NotNull
    public static ResultRecord getLineWidth(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(LINE_WIDTH));
    }

    /**
     * Returns plot marker value.
     *
     * @param plotOutput plot output to process
     *
     * @return numerical output
     */
    @NotNull
    public static ResultRecord getMarker(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(MARKER));
    }

    /**
     * Returns numerical output indicating if the plot tooltip should be hidden.
     *
     * @param plotOutput plot output to process
     *
     * @return numerical output
     */
    @NotNull
    public static ResultRecord getHideBubble(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(HIDE_BUBBLE));
    }

    /**
     * Static accessors only; the constructor always throws.
     */
    private PlotRecord() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
