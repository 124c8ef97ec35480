/*
 * Declares one factory method that builds an Indicators object from a dxFeed feed and a map of
 * indicator storages keyed by string.
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorStorage;
import com.dxfeed.api.DXFeed;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface IndicatorsFactory {

    @NotNull Indicators createIndicators(
            @NotNull DXFeed feed,
            @NotNull Map<String, IndicatorStorage> storages
    );
}
