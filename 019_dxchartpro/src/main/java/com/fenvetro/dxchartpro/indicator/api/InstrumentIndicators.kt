package com.fenvetro.dxchartpro.indicator.api

import io.reactivex.Observable

interface InstrumentIndicators {
    fun destroy()

    fun getIndicatorDataObservable(
            subscriptionParameters: ChartlessIndicatorSubscription
    ): Observable<IndicatorDataEvent>

    /**
     * Java callers get this overload without passing enabledAlerts; it delegates with null, as the
     * Kotlin default does.
     */
    @JvmDefault
    fun getAlertsObservable(
            subscriptionParameters: ChartlessIndicatorSubscription
    ): Observable<Collection<Alert>> = getAlertsObservable(subscriptionParameters, null)

    fun getAlertsObservable(
            subscriptionParameters: ChartlessIndicatorSubscription,
            enabledAlerts: Set<String>? = null
    ): Observable<Collection<Alert>>
}
