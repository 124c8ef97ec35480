/*
 * Each call returns a new StaticIndicatorStorage built from an empty list, exposed to Java under
 * the ChartBuiltinIndicators class name.
 */
@file:JvmName("ChartBuiltinIndicators")

package com.fenvetro.dxchartpro.indicator.service

import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorStorage
import com.fenvetro.dxchartpro.indicator.storage.StaticIndicatorStorage

fun getIndicatorStorage(): IndicatorStorage = StaticIndicatorStorage(
    emptyList()
)
