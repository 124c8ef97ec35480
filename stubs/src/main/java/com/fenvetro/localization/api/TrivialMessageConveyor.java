/*
 * Stand-in for the outside localization API (outside code that can't be had here):
 * gives the constant's name.
 */
package com.fenvetro.localization.api;

public class TrivialMessageConveyor implements MessageConveyor {
    @Override
    public String getMessage(Enum<?> key) {
        return key.name();
    }

    @Override
    public String getMessage(Enum<?> key, Object... args) {
        return key.name();
    }
}
