package com.fenvetro.dxchartpro.localization.dxl10n.messageProvider;

/**
 * Messages are looked up by Enum constant, optionally with format arguments.
 */
public interface MessageProvider {
    /**
     * Get message for specified {@code Enum}
     */
    String getMessage(Enum obj);

    /**
     * Get localized message for specified {@code Enum} with arguments
     */
    String getMessage(Enum obj, Object... args);
}
