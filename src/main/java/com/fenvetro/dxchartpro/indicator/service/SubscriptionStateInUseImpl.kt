/*
 * Counts references per indicator key and publishes whether any are held through a BehaviorSubject
 * that starts false. getUnused completes as soon as the current or a later value is false, so it
 * completes immediately on a fresh instance.
 */
package com.fenvetro.dxchartpro.indicator.service

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.subjects.BehaviorSubject

class SubscriptionStateInUseImpl : SubscriptionStateInUse {

    private val references = mutableMapOf<ParametrizedIndicatorKey, Int>()
    private val inUseSubject = BehaviorSubject.createDefault(false)

    override fun getUnused(): Completable =
        inUseSubject.distinctUntilChanged()
            .filter { !it }
            .firstOrError()
            .ignoreElement()

    override fun addReference(indicatorKey: ParametrizedIndicatorKey): Boolean {
        inUseSubject.onNext(true)
        var created = false
        // A new key is stored as 1 and the call returns true, while an existing key with count 2
        // becomes 3 and the call returns false.
        val count = references.getOrPut(indicatorKey) {
            created = true
            1
        }
        if (!created) {
            check(count > 0) {
                "Unexpected reference count for indicator $indicatorKey: $count"
            }
            references[indicatorKey] = count + 1
        }
        return created
    }

    override fun removeReference(indicatorKey: ParametrizedIndicatorKey): Boolean {
        val count = references[indicatorKey] ?: return false
        // Only dropping a key's last reference returns true and re-publishes the flag, which
        // becomes false once no keys remain.
        return if (count > 1) {
            references[indicatorKey] = count - 1
            false
        } else {
            references.remove(indicatorKey)
            inUseSubject.onNext(references.isNotEmpty())
            true
        }
    }
}
