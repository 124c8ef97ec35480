package com.fenvetro.dxchartpro.indicator.service

import com.dxfeed.event.candle.CandleSymbol
import org.slf4j.Marker

/**
 * Реализация состояния хранения свечей для агрегируемых или регулярных символов
 * (находящихся на основном графике, т.е. имеющих такой же период как и первичная свеча).
 *
 * @property useController Контроллер, предоставляющий информацию о пользователях
 * ([ParametrizedIndicatorKey]) использующих данные символы.
 */
internal class SecondaryCandleSubscriptionStatePrimaryPeriod(
    candleSymbol: CandleSymbol,
    marker: Marker?,
    private val useController: SubscriptionStateInUse = SubscriptionStateInUseImpl()
) : PrimaryAggregationCandleSubscriptionState(
    candleSymbol,
    marker
), SubscriptionStateInUse by useController
