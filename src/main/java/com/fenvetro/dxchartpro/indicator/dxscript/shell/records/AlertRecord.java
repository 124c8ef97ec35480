package com.fenvetro.dxchartpro.indicator.dxscript.shell.records;

import com.fenvetro.dxsp.ResultRecord;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Class contains methods for working with alert outputs.
 * While {@link ResultRecord} is a container of various dxscript types, it can be confusing to remember the mapping between
 * entity a user puts in some script and a produce {@link ResultRecord}.
 */
public final class AlertRecord {

    /**
     * Field keys read from the alert ResultRecord; they must match the names the script result
     * uses.
     */
    private static final String CONDITION = "condition";
    private static final String TRIGGER_STRATEGY = "type";
    private static final String TEXT = "text";
    private static final String SOUND = "sound";

    /**
     * Returns boolean output of the alert which indicates if the alert should be shown.
     *
     * @param alertOutput alert output to process
     *
     * @return boolean output
     */
    @NotNull
    public static ResultRecord getCondition(@NotNull final ResultRecord alertOutput) {
        // Throws NullPointerException if the record has no such field instead of returning null.
        return Objects.requireNonNull(alertOutput.getField(CONDITION));
    }

    /**
     * Returns trigger strategy output of the alert which indicates when the alert should be triggered.
     *
     * @param alertOutput alert output to process
     *
     * @return trigger strategy output
     */
    @NotNull
    public static ResultRecord getTriggerStrategy(@NotNull final ResultRecord alertOutput) {
        return Objects.requireNonNull(alertOutput.getField(TRIGGER_STRATEGY));
    }

    /**
     * Returns alert text output.
     *
     * @param alertOutput alert output to process
     *
     * @return alert text output
     */
    @NotNull
    public static ResultRecord getText(@NotNull final ResultRecord alertOutput) {
        return Objects.requireNonNull(alertOutput.getField(TEXT));
    }

    /**
     * Returns sound name to be played when the alert is triggered.
     *
     * @param alertOutput alert output to process
     *
     * @return string output with the name of the sound
     */
    @NotNull
    public static ResultRecord getSound(@NotNull final ResultRecord alertOutput) {
        return Objects.requireNonNull(alertOutput.getField(SOUND));
    }

    /**
     * Prevents instantiation, including by reflection.
     */
    private AlertRecord() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
