/*
 * Declares per-ParametrizedIndicatorKey reference tracking, plus a Completable from getUnused for
 * waiting on the unused state.
 */
package com.fenvetro.dxchartpro.indicator.service

import io.reactivex.rxjava3.core.Completable

interface SubscriptionStateInUse {
    fun getUnused(): Completable
    fun addReference(indicatorKey: ParametrizedIndicatorKey): Boolean
    fun removeReference(indicatorKey: ParametrizedIndicatorKey): Boolean
}
