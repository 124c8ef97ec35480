/*
 * Static accessors that read the visible, text and color fields of a vertical line's script result
 * record.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.shell.records;

import com.fenvetro.dxsp.ResultRecord;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class VerticalLineRecord {

    private static final String VISIBLE = "visible";
    private static final String TEXT = "text";
    private static final String COLOR = "color";

    @NotNull
    public static ResultRecord getVisible(@NotNull final ResultRecord plotOutput) {
        // Throws a NullPointerException when the record lacks the field, so callers never get null
        // back.
        return Objects.requireNonNull(plotOutput.getField(VISIBLE));
    }

    @NotNull
    public static ResultRecord getText(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(TEXT));
    }

    @NotNull
    public static ResultRecord getColor(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(COLOR));
    }

    /**
     * Throwing here stops instantiation even through reflection.
     */
    private VerticalLineRecord() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
