/*
 * Exposes the built-in indicator storage, which Java callers see as the ChartBuiltinIndicators
 * class.
 */
@file:JvmName("ChartBuiltinIndicators")

package com.fenvetro.dxchartpro.indicator.service

import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorStorage
import com.fenvetro.dxchartpro.indicator.comparison_indicator.ComparisonIndicatorCalculatorFactory
import com.fenvetro.dxchartpro.indicator.storage.StaticIndicatorStorage

/**
 * The getter builds a new storage holding one comparison factory on each access.
 */
val indicatorStorage: IndicatorStorage
    get() = StaticIndicatorStorage(
        listOf(
            ComparisonIndicatorCalculatorFactory()
        )
    )
