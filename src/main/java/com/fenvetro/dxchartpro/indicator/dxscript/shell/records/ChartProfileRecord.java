package com.fenvetro.dxchartpro.indicator.dxscript.shell.records;

import com.fenvetro.dxsp.ResultRecord;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Class contains methods for working with chart profile outputs.
 * While {@link ResultRecord} is a container of various dxscript types, it can be confusing to remember the mapping between
 * entity a user puts in some script and a produce {@link ResultRecord}.
 */
public final class ChartProfileRecord {
    /**
     * Field keys in the chart profile ResultRecord; case matters, e.g. "volumeVAColor" and
     * "volumePOCColor".
     */
    private static final String UUID = "uuid";
    private static final String ON_EXPANSION = "onExpansion";
    private static final String COLOR = "color";
    private static final String POC_COLOR = "pocColor";
    private static final String VA_COLOR = "vaColor";
    private static final String OPACITY = "opacity";
    private static final String OPEN_COLOR = "openColor";
    private static final String CLOSE_COLOR = "closeColor";
    private static final String IB_COLOR = "ibColor";
    private static final String VOLUME_COLOR = "volumeColor";
    private static final String VOLUME_VA_COLOR = "volumeVAColor";
    private static final String VOLUME_POC_COLOR = "volumePOCColor";

    /**
     * Returns profile unique identifier output.
     *
     * @param plotOutput plot output to process
     *
     * @return profile identifier as a string output
     */
    @NotNull
    public static ResultRecord getUuid(@NotNull final ResultRecord plotOutput) {
        // Every getter here throws NullPointerException if its field is missing from the record.
        return Objects.requireNonNull(plotOutput.getField(UUID));
    }

    /**
     * Returns boolean output, indicating if the profile is expanded.
     *
     * @param plotOutput plot output to process
     *
     * @return boolean output
     */
    @NotNull
    public static ResultRecord getOnExpansion(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(ON_EXPANSION));
    }

    /**
     * Returns plot color output.
     *
     * @param plotOutput plot output to process
     *
     * @return output with color in a hex string representation (like #FF00FF)
     */
    @NotNull
    public static ResultRecord getColor(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(COLOR));
    }

    /**
     * Returns Point of Control color output.
     *
     * @param plotOutput plot output to process
     *
     * @return output with color in a hex string representation (like #FF00FF)
     */
    @NotNull
    public static ResultRecord getPOCColor(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(POC_COLOR));
    }

    /**
     * Returns Value Area color output.
     *
     * @param plotOutput plot output to process
     *
     * @return output with color in a hex string representation (like #FF00FF)
     */
    @NotNull
    public static ResultRecord getVAColor(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(VA_COLOR));
    }

    /**
     * Returns shared opacity for all volume profiles.
     *
     * @param plotOutput plot output to process
     *
     * @return numerical output
     */
    @NotNull
    public static ResultRecord getOpacity(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(OPACITY));
    }

    /**
     * Returns color output for Open marker.
     *
     * @param plotOutput plot output to process
     *
     * @return output with color in a hex string representation (like #FF00FF)
     */
    @NotNull
    public static ResultRecord getOpenColor(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(OPEN_COLOR));
    }

    /**
     * Returns color output for Close marker.
     *
     * @param plotOutput plot output to process
     *
     * @return output with color in a hex string representation (like #FF00FF)
     */
    @NotNull
    public static ResultRecord getCloseColor(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(CLOSE_COLOR));
    }

    /**
     * Returns color output for IB range.
     *
     * @param plotOutput plot output to process
     *
     * @return output with color in a hex string representation (like #FF00FF)
     */
    @NotNull
    public static ResultRecord getIBColor(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(IB_COLOR));
    }

    /**
     * Returns color output for Volume profile.
     *
     * @param plotOutput plot output to process
     *
     * @return output with color in a hex string representation (like #FF00FF)
     */
    @NotNull
    public static ResultRecord getVolumeColor(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(VOLUME_COLOR));
    }

    /**
     * Returns color output for Value Area in Volume profile.
     *
     * @param plotOutput plot output to process
     *
     * @return output with color in a hex string representation (like #FF00FF)
     */
    @NotNull
    public static ResultRecord getVolumeVAColor(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(VOLUME_VA_COLOR));
    }

    /**
     * Returns color output for Point of Control in Volume profile.
     *
     * @param plotOutput plot output to process
     *
     * @return output with color in a hex string representation (like #FF00FF)
     */
    @NotNull
    public static ResultRecord getVolumePOCColor(@NotNull final ResultRecord plotOutput) {
        return Objects.requireNonNull(plotOutput.getField(VOLUME_POC_COLOR));
    }

    /**
     * Static accessors only; the constructor always throws.
     */
    private ChartProfileRecord() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
