package com.fenvetro.dxchartpro.indicator.dxscript.shell.records;

import com.fenvetro.dxsp.ResultRecord;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Non-instantiable helper methods class, which unfolds the results of {@code plot} output. The {@code plot} output is
 * a DXSP record with the fields:
 * <pre>
 *   {@code
 *   Record {
 *     value
 *     color
 *     lineStyle
 *     lineWidth
 *     marker
 *     hideBubble
 *     offset
 *     precision
 *   }
 *   }
 * </pre>
 *
 * @see ResultRecord
 */
public final class PlotRecord {
    /**
     * Field names are looked up by exact string match in the plot output record; renaming one
     * breaks the lookup of that field.
     */
    private static final String VALUE = "value";
    private static final String COLOR = "color";
    private static final String LINE_STYLE = "lineStyle";
    private static final String LINE_WIDTH = "lineWidth";
    private static final String MARKER = "marker";
    private static final String HIDE_BUBBLE = "hideBubble";
    private static final String OFFSET = "offset";
    private static final String PRECISION = "precision";

    /**
     * Returns offset
     * @param plotOutput {@code plot} output
     * @return the offset field, or {@code null} if it is absent
     */
    @Nullable
    public static ResultRecord getOffset(@NotNull ResultRecord plotOutput) {
        return plotOutput.getField(OFFSET);
    }

    /**
     * Returns value of the field.
     * @param plotOutput {@code plot} output
     * @return the value that plotted
     */
    @NotNull
    public static ResultRecord getValue(@NotNull ResultRecord plotOutput) {
        // Throws NullPointerException when the record has no value field, so callers may rely on a
        // non-null result.
        return Objects.requireNonNull(plotOutput.getField(VALUE));
    }

    /** Returns color of the field. */
    @Nullable
    public static ResultRecord getColor(@NotNull ResultRecord plotOutput) {
        return plotOutput.getField(COLOR);
    }

    /** Returns line style of the field. */
    @Nullable
    public static ResultRecord getLineStyle(@NotNull ResultRecord plotOutput) {
        return plotOutput.getField(LINE_STYLE);
    }

    /** Returns line width of the field. */
    @NotNull
    public static ResultRecord getLineWidth(@NotNull ResultRecord plotOutput) {
        // Unlike color, line style, offset and precision, a missing line width field throws
        // NullPointerException rather than returning null.
        return Objects.requireNonNull(plotOutput.getField(LINE_WIDTH));
    }

    /** Returns markers of the field. */
    @NotNull
    public static ResultRecord getMarker(@NotNull ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(MARKER));
    }

    /** Returns hide bubble of the field. */
    @NotNull
    public static ResultRecord getHideBubble(@NotNull ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(HIDE_BUBBLE));
    }

    /** Returns precision of the field, or {@code null} if it is absent. */
    public static ResultRecord getPrecision(@NotNull ResultRecord plotOutput) {
        return plotOutput.getField(PRECISION);
    }

    /**
     * Throwing here also blocks reflective instantiation, not only direct construction.
     */
    private PlotRecord() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
