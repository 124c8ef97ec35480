package com.fenvetro.dxchartpro.indicator.service

/**
 * An instance of [CandleListUpdate] that represents a complete update ([CandleListUpdateType.RESET]).
 */
internal val RESET: DefaultCandleListUpdate = DefaultCandleListUpdate(CandleListUpdateType.RESET)

/**
 * An instance of [DefaultCandleListUpdate] that represents a partial update ([CandleListUpdateType.HEAD_UPDATE]).
 */
internal val HEAD_UPDATE: DefaultCandleListUpdate = DefaultCandleListUpdate(CandleListUpdateType.HEAD_UPDATE)
