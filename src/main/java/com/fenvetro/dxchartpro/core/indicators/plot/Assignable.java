package com.fenvetro.dxchartpro.core.indicators.plot;

/**
 * Settings that take the values of another instance of their own type.
 */
public interface Assignable<T> {
    /**
     * Makes this instance take the settings held by src.
     */
    void assignFrom(T src);
}
