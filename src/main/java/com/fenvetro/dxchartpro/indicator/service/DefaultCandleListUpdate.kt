package com.fenvetro.dxchartpro.indicator.service

/**
 * The default implementation of the [CandleListUpdate] class. This is an internal class that
 * is not accessible outside of the indicator core.
 *
 * @param updateType The type of the update (either a full or a partial one).
 */
internal data class DefaultCandleListUpdate(
    override val updateType: CandleListUpdateType
) : CandleListUpdate()
