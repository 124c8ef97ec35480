package com.fenvetro.dxchartpro.statemodel;

import java.util.function.Consumer;
import java.util.function.Supplier;

import rx.Observable;

/**
 * Registers the chart's own state properties: how to read, write and observe each.
 */
public interface ChartInternalStatePropertiesProvider {
    <T> void addInternalProperty(ChartStateKey<T> key, Supplier<T> getter, Consumer<T> setter, Observable<T> observable);
}
