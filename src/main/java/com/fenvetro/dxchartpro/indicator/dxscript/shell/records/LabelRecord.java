package com.fenvetro.dxchartpro.indicator.dxscript.shell.records;

import com.fenvetro.dxsp.ResultRecord;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Class contains methods for working with chart label outputs.
 * While {@link ResultRecord} is a container of various dxscript types, it can be confusing to remember the mapping between
 * entity a user puts in some script and a produce {@link ResultRecord}.
 */
public final class LabelRecord {

    /**
     * Field keys in the label ResultRecord; all three are required by the getters.
     */
    private static final String VISIBLE = "visible";
    private static final String TEXT = "text";
    private static final String COLOR = "color";

    /**
     * Returns boolean output of the chart label which indicates if the label should be shown.
     *
     * @param plotOutput plot output to process
     *
     * @return boolean output
     */
    @NotNull
    public static ResultRecord getVisible(@NotNull final ResultRecord plotOutput) {
        // Throws NullPointerException when the field is absent.
        return Objects.requireNonNull(plotOutput.getField(VISIBLE));
    }

    /**
     * Returns label text as a string output.
     *
     * @param plotOutput plot output to process
     *
     * @return string output with the text to display
     */
    @NotNull
    public static ResultRecord getText(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(TEXT));
    }

    /**
     * Returns label color.
     *
     * @param plotOutput plot output to process
     *
     * @return output with label color in a hex string representation (like #FF00FF)
     */
    @NotNull
    public static ResultRecord getColor(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(COLOR));
    }

    /**
     * Static accessors only; the constructor always throws.
     */
    private LabelRecord() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
