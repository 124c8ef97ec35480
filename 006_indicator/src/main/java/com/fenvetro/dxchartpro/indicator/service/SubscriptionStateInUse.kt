package com.fenvetro.dxchartpro.indicator.service

import io.reactivex.Completable

/**
 * unused completes once no indicator key holds a reference.
 */
internal interface SubscriptionStateInUse {
    val unused: Completable

    /**
     * Adds reference to IndicatorCalculator with given key.
     * @return true if it is the first reference since there was no reference
     */
    fun addReference(indicatorKey: ParametrizedIndicatorKey): Boolean

    /**
     * Removes one reference to IndicatorCalculator with given key.
     * @return true if it is the last reference (i.e. there will be no references left)
     */
    fun removeReference(indicatorKey: ParametrizedIndicatorKey): Boolean
}
