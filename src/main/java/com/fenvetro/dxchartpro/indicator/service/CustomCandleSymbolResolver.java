package com.fenvetro.dxchartpro.indicator.service;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of this interface will be called to create DX symbol.
 */
public interface CustomCandleSymbolResolver {

    /**
     * Must return a non-null symbol string.
     */
    @NotNull
    String resolve( @NotNull String symbol );

}
