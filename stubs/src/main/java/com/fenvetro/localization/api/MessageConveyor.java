/*
 * Stand-in for the outside localization API (outside code that can't be had here):
 * gives the text of an enum constant.
 */
package com.fenvetro.localization.api;

public interface MessageConveyor {
    String getMessage(Enum<?> key);

    String getMessage(Enum<?> key, Object... args);
}
