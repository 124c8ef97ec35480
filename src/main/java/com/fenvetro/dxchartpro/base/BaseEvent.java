package com.fenvetro.dxchartpro.base;

/**
 * Event of a model that carries its type.
 */
public class BaseEvent<T> {
    private final T type;

    public BaseEvent(T type) {
        this.type = type;
    }

    public T getType() {
        return type;
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so subclasses print their own name.
        return getClass().getSimpleName() + "{" + type + "}";
    }
}
