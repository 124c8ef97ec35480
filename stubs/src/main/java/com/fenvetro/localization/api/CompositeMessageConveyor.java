/*
 * Stand-in for the outside localization API (outside code that can't be had here):
 * asks its conveyors in order and gives the first non-null text.
 */
package com.fenvetro.localization.api;

import java.util.List;
import java.util.function.Function;

public class CompositeMessageConveyor implements MessageConveyor {
    private final List<MessageConveyor> conveyors;

    public CompositeMessageConveyor(List<MessageConveyor> conveyors) {
        this.conveyors = conveyors;
    }

    @Override
    public String getMessage(Enum<?> key) {
        return first(conveyor -> conveyor.getMessage(key));
    }

    @Override
    public String getMessage(Enum<?> key, Object... args) {
        return first(conveyor -> conveyor.getMessage(key, args));
    }

    private String first(Function<MessageConveyor, String> lookup) {
        for (MessageConveyor conveyor : conveyors) {
            String message = lookup.apply(conveyor);
            if (message != null) {
                return message;
            }
        }
        return null;
    }
}
