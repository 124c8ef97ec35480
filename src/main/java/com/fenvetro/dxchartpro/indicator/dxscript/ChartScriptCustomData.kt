/*
 * Feeds candle prices to script data series. Each ChartScriptCustomData is a domain series
 * delegate that reads one candle field from its bound CandleList, counting back from the list's
 * current index. updateCustomData visits the script data series of each price input type. It
 * builds each series' CandleListKey from its symbol and period parameters and hands the key and
 * delegate to a callback that assigns the list. Until a list is assigned, a delegate holds
 * EMPTY_CANDLE_LIST, so every read gives NaN.
 */
package com.fenvetro.dxchartpro.indicator.dxscript

import com.dxfeed.event.candle.Candle
import com.fenvetro.dxchartpro.indicator.api.CandleListKey
import com.fenvetro.dxchartpro.indicator.api.IndicatorPriceInputType
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptDataUtils
import com.fenvetro.dxsp.DomainSeriesDelegate
import com.fenvetro.dxsp.Process
import com.fenvetro.dxsp.ji.FunContext

class ChartScriptCustomData(private val extractor: CandleFieldExtractor) : DomainSeriesDelegate {
    var candles: CandleList = EMPTY_CANDLE_LIST
    /**
     * Values come from the bound candle list, so there is nothing to size.
     */
    override fun ensureSize(size: Int) {}
    override fun getValueAsDouble(ctx: FunContext, offset: Int): Double {
        // The offset counts back from the current index: with index 10 and offset 3, candle 7 is
        // read. No current candle, an index outside the list or a null candle each give NaN.
        val index = candles.currentIndex
        if (index == -1) return Double.NaN
        val desiredIndex = index - offset
        return if (0 <= desiredIndex && desiredIndex < candles.size) {
            candles.getCandle(desiredIndex)?.let {
                extractor.extract(it)
            } ?: Double.NaN
        } else {
            Double.NaN
        }
    }

}

/**
 * Shared placeholder with no current candle; because its index is -1, getValueAsDouble returns NaN
 * without calling getCandle.
 */
val EMPTY_CANDLE_LIST: CandleList = object : CandleList {

    override val size: Int = 0

    override fun toString(): String = "empty"

    override fun getCandle(index: Int): Candle? {
        throw IndexOutOfBoundsException()
    }

    override val currentIndex: Int
        get() = -1
}

/**
 * One extractor per price input type, keyed by the enum value.
 */
@JvmField
val CANDLE_FIELD_EXTRACTORS: Map<IndicatorPriceInputType, CandleFieldExtractor> =
    IndicatorPriceInputType.values().asSequence().associateWith { priceInputType ->
        when (priceInputType) {
            IndicatorPriceInputType.OPEN -> CandleFieldExtractor { it.open }
            IndicatorPriceInputType.HIGH -> CandleFieldExtractor { it.high }
            IndicatorPriceInputType.LOW -> CandleFieldExtractor { it.low }
            IndicatorPriceInputType.CLOSE -> CandleFieldExtractor { it.close }
            IndicatorPriceInputType.VOLUME -> CandleFieldExtractor { it.volumeAsDouble }
            IndicatorPriceInputType.VWAP -> CandleFieldExtractor { it.vwap }
        }
    }

fun Process.updateCustomData(
    primaryCandleListKey: CandleListKey,
    update: (CandleListKey, ChartScriptCustomData) -> Unit,
) {
    // Visits the script data name of each price input type and every domain series under it,
    // calling update once per series.
    IndicatorPriceInputType.values().forEach { priceInputType ->
        val dataName = DxScriptDataUtils.toScriptDataName(priceInputType)
        getAllDomainSeries(dataName).forEach { scriptData ->
            val customData = scriptData.delegate
            // Throws IllegalStateException if the series delegate is not a ChartScriptCustomData.
            check(customData is ChartScriptCustomData)
            // Symbol and period not set on the script data fall back to the primary candle list key
            update(
                CandleListKey(
                    scriptData.template.getParamValue("symbol")?.valueAsString
                        ?.takeIf { it != "" }
                        ?: primaryCandleListKey.symbol,
                    scriptData.template.getParamValue("period")?.valueAsDouble?.toCandlePeriod()
                        ?: primaryCandleListKey.period,
                ),
                customData
            )
        }
    }
}
