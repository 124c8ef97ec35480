package com.fenvetro.dxchartpro.base;

/**
 * Model firing typed events to its listeners.
 */
public abstract class BaseModel<T, E extends BaseEvent<T>> extends SimpleModel<E> {
}
