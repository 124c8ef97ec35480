/*
 * Per-instrument indicator computations, exposed as reactive streams keyed by a chartless
 * subscription: data, alerts and errors as observables, plus a subject that carries notifications
 * back to the computation.
 */
package com.fenvetro.dxchartpro.indicator.api

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.Subject

interface InstrumentIndicators {
    fun destroy()

    fun getIndicatorDataObservable(
            subscriptionParameters: ChartlessIndicatorSubscription
    ): Observable<IndicatorDataEvent>

    /**
     * A call with only the subscription goes to this overload, which forwards null as the set of
     * enabled alerts.
     */
    fun getAlertsObservable(
            subscriptionParameters: ChartlessIndicatorSubscription
    ): Observable<Collection<Alert>> = getAlertsObservable(subscriptionParameters, null)

    fun getAlertsObservable(
            subscriptionParameters: ChartlessIndicatorSubscription,
            enabledAlerts: Set<String>? = null
    ): Observable<Collection<Alert>>

    /**
     * Errors of the computation for the subscription.
     */
    fun getErrorsObservable(subscriptionParameters: ChartlessIndicatorSubscription): Observable<Throwable>

    /**
     * Notifications sent to the computation for the subscription, such as scroll or zoom.
     */
    fun getNotificationsSubject(subscriptionParameters: ChartlessIndicatorSubscription): Subject<IndicatorEngineNotification>

    /**
     * Stops the computation tied to this subscription.
     */
    fun cancelComputation(subscriptionParameters: ChartlessIndicatorSubscription)
}
