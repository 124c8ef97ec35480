package com.fenvetro.dxchartpro.indicator.dxscript.shell.records;

import com.fenvetro.dxsp.ResultRecord;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Class contains methods for working with cloud outputs.
 * While {@link ResultRecord} is a container of various dxscript types, it can be confusing to remember the mapping between
 * entity a user puts in some script and a produce {@link ResultRecord}.
 */
public final class CloudRecord {

    /**
     * Keys for the two sides of the cloud: data1 and color1 go together, as do data2 and color2.
     */
    private static final String DATA1 = "data1";
    private static final String DATA2 = "data2";
    private static final String COLOR1 = "color1";
    private static final String COLOR2 = "color2";

    /**
     * Returns the plot output for the first side of the cloud.
     *
     * @param plotOutput plot output to process
     *
     * @return numerical output
     */
    @NotNull
    public static ResultRecord getValue1(@NotNull final ResultRecord plotOutput) {
        // Throws NullPointerException if the record lacks the field.
        return Objects.requireNonNull(plotOutput.getField(DATA1));
    }

    /**
     * Returns the plot output for the second side of the cloud.
     *
     * @param plotOutput plot output to process
     *
     * @return numerical output
     */
    @NotNull
    public static ResultRecord getValue2(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(DATA2));
    }

    /**
     * Returns the plot color string representation for the first side of the cloud.
     *
     * @param plotOutput plot output to process
     *
     * @return output with color in a hex string representation (like #FF00FF)
     */
    @NotNull
    public static ResultRecord getColor1(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(COLOR1));
    }

    /**
     * Returns the plot color string representation for the second side of the cloud.
     *
     * @param plotOutput plot output to process
     *
     * @return output with color in a hex string representation (like #FF00FF)
     */
    @NotNull
    public static ResultRecord getColor2(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(COLOR2));
    }

    /**
     * Static accessors only; the constructor always throws.
     */
    private CloudRecord() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
