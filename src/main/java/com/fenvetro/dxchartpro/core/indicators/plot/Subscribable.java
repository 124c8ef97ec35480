/*
 * Declares a single callback that hands an object its chartless indicator subscription.
 */
package com.fenvetro.dxchartpro.core.indicators.plot;

import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;

import org.jetbrains.annotations.NotNull;

public interface Subscribable {

    void setSubscription(@NotNull ChartlessIndicatorSubscription subscription);

}
