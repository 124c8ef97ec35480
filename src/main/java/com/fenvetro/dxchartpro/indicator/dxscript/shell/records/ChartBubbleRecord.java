package com.fenvetro.dxchartpro.indicator.dxscript.shell.records;

import com.fenvetro.dxsp.ResultRecord;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Class contains methods for working with chart bubble outputs.
 * While {@link ResultRecord} is a container of various dxscript types, it can be confusing to remember the mapping between
 * entity a user puts in some script and a produce {@link ResultRecord}.
 */
public final class ChartBubbleRecord {

    /**
     * Field keys in the chart bubble ResultRecord; each getter below fails fast with
     * NullPointerException when its field is absent.
     */
    private static final String VISIBLE = "visible";
    private static final String VALUE = "value";
    private static final String TEXT = "text";
    private static final String COLOR = "color";
    private static final String PLACEMENT = "placement";
    private static final String OFFSET = "offset";
    private static final String STYLE = "style";
    private static final String ALIGNMENT = "alignment";

    /**
     * Returns boolean output of the chart bubble which indicates if the chart bubble should be shown.
     *
     * @param plotOutput plot output to process
     *
     * @return boolean output
     */
    @NotNull
    public static ResultRecord getVisible(@NotNull final ResultRecord plotOutput) {
        // Every getter in this class requires its field, so a missing one surfaces here rather
        // than later as a null.
        return Objects.requireNonNull(plotOutput.getField(VISIBLE));
    }

    /**
     * Returns bubble numerical value to display.
     *
     * @param plotOutput plot output to process
     *
     * @return numerical output
     */
    @NotNull
    public static ResultRecord getValue(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(VALUE));
    }

    /**
     * Returns bubble text to display.
     *
     * @param plotOutput plot output to process
     *
     * @return string output
     */
    @NotNull
    public static ResultRecord getText(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(TEXT));
    }

    /**
     * Returns bubble color.
     *
     * @param plotOutput plot output to process
     *
     * @return output with bubble color in a hex string representation (like #FF00FF)
     */
    @NotNull
    public static ResultRecord getColor(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(COLOR));
    }

    /**
     * Returns bubble placement value.
     *
     * @param plotOutput plot output to process
     *
     * @return numerical output
     */
    @NotNull
    public static ResultRecord getPlacement(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(PLACEMENT));
    }

    /**
     * Returns bubble offset in a chart bar.
     *
     * @param plotOutput plot output to process
     *
     * @return numerical output
     */
    @NotNull
    public static ResultRecord getOffset(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(OFFSET));
    }

    /**
     * Returns bubble style value.
     *
     * @param plotOutput plot output to process
     *
     * @return numerical output
     */
    @NotNull
    public static ResultRecord getStyle(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(STYLE));
    }

    /**
     * Returns bubble alignment value.
     *
     * @param plotOutput plot output to process
     *
     * @return numerical output
     */
    @NotNull
    public static ResultRecord getAlignment(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(ALIGNMENT));
    }

    /**
     * Static accessors only; the constructor always throws.
     */
    private ChartBubbleRecord() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
