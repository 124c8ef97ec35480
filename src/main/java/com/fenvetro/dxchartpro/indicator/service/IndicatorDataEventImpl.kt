/*
 * Wraps one indicator data snapshot as an event; the getter returns the same snapshot passed to
 * the constructor.
 */
package com.fenvetro.dxchartpro.indicator.service

import com.fenvetro.dxchartpro.indicator.api.IndicatorDataEvent
import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot

class IndicatorDataEventImpl(private val _indicatorDataSnapshot: IndicatorDataSnapshot) : IndicatorDataEvent {
    override fun getIndicatorDataSnapshot(): IndicatorDataSnapshot = _indicatorDataSnapshot
}
