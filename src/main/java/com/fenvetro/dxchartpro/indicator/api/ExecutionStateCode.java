package com.fenvetro.dxchartpro.indicator.api;

/**
 * Represent state of indicator execution
 */
public enum ExecutionStateCode {


    /** Script declared too many variables */
    TOO_MANY_VARIABLES(true),

    /** Scripts declared too many operations inside single iteration of for loop */
    TOO_LONG_FOR_LOOP(true),

    /** Scripts declared too many operations inside single iteration of while loop */
    TOO_LONG_WHILE_LOOP(true),

    /** Script is too large */
    TOO_LARGE_SCRIPT(false),

    /** Error occurred during indicator execution */
    EXECUTION_ERROR(true),

    /** Custom warning */
    CUSTOM_WARNING(false),

    /** Custom error */
    CUSTOM_ERROR(true);


    /**
     * Tells errors from warnings; of these codes, only TOO_LARGE_SCRIPT and CUSTOM_WARNING are not
     * errors.
     */
    private final boolean isError;

    ExecutionStateCode(boolean isError) {
        this.isError = isError;
    }

    public boolean isError() {
        return isError;
    }
}
