package com.fenvetro.dxchartpro.configuration.chart.exception;

/**
 * Thrown by the configuration mappers when an object has no mapper or cannot be mapped.
 */
public class MissingMappingException extends Exception {

    public MissingMappingException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace survives the rethrow.
     */
    public MissingMappingException(String message, Throwable cause) {
        super(message, cause);
    }
}
