/*
 * Counts references for each indicator key and publishes whether any key is still held, so callers
 * can wait for the state to go idle. The unused property completes on the first false it sees,
 * including the initial one, so it completes at once if no reference has been added yet.
 */
package com.fenvetro.dxchartpro.indicator.service

import io.reactivex.Completable
import io.reactivex.subjects.BehaviorSubject

internal class SubscriptionStateInUseImpl : SubscriptionStateInUse {
    /**
     * A key stays in the map only while its count is at least 1; removal deletes it rather than
     * storing zero.
     */
    private val references = mutableMapOf<ParametrizedIndicatorKey, Int>()
    private val inUseSubject = BehaviorSubject.createDefault(false)

    override val unused: Completable
        get() = inUseSubject
            .distinctUntilChanged()
            .filter { !it }
            .firstOrError()
            .ignoreElement()

    override fun addReference(indicatorKey: ParametrizedIndicatorKey): Boolean {
        // Published before counting, so even a repeat reference sets the state to in use again.
        inUseSubject.onNext(true)
        return references[indicatorKey]?.let {
            check(it > 0) { "Unexpected reference count for indicator $indicatorKey: $it" }
            references[indicatorKey] = it + 1
            false
        } ?: run {
            references[indicatorKey] = 1
            true
        }
    }

    /**
     * An unknown key returns false and leaves the in-use flag unchanged.
     */
    override fun removeReference(indicatorKey: ParametrizedIndicatorKey): Boolean =
        references[indicatorKey]?.let { oldCount ->
            if (oldCount > 1) {
                references[indicatorKey] = oldCount - 1
                false
            } else {
                references.remove(indicatorKey)
                // Emits true while other keys remain, so unused keeps waiting; it emits false only
                // when the map is empty.
                inUseSubject.onNext(references.isNotEmpty())
                true
            }
        } ?: false
}
