package com.fenvetro.dxchartpro.base;

/**
 * Receives the events a model fires.
 */
@FunctionalInterface
public interface ModelListener<E> {
    /**
     * Single method, so a lambda can serve as a listener.
     */
    void onModelChange(E event);
}
