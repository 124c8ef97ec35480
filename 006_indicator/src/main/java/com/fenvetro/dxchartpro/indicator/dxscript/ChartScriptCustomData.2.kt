package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxchartpro.indicator.api.CandleListKey
import com.fenvetro.dxchartpro.indicator.api.IndicatorPriceInputType
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptDataUtils
import com.fenvetro.dxsp.Process
import com.dxfeed.event.candle.Candle

/**
 * Shared placeholder for a missing candle list: zero size, current index -1, and any candle lookup
 * throws.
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
 * Built from every IndicatorPriceInputType value; the exhaustive when makes a new enum constant
 * fail compilation until it gets an extractor.
 */
@JvmField
val CANDLE_FIELD_EXTRACTORS: Map<IndicatorPriceInputType, CandleFieldExtractor> =
    IndicatorPriceInputType.values().asSequence().associateWith { priceInputType ->
        when (priceInputType) {
            IndicatorPriceInputType.OPEN -> CandleFieldExtractor { it.open }
            IndicatorPriceInputType.HIGH -> CandleFieldExtractor { it.high }
            IndicatorPriceInputType.LOW -> CandleFieldExtractor { it.low }
            IndicatorPriceInputType.CLOSE -> CandleFieldExtractor { it.close }
            // Volume is read as a double so every extractor yields the same numeric type.
            IndicatorPriceInputType.VOLUME -> CandleFieldExtractor { it.volumeAsDouble }
            IndicatorPriceInputType.VWAP -> CandleFieldExtractor { it.vwap }
        }
    }

/**
 * Passes each script data series bound to a price input to update, paired with the key it should
 * read candles from.
 */
fun Process.updateCustomData(
    primaryCandleListKey: CandleListKey,
    update: (CandleListKey, ChartScriptCustomData) -> Unit,
) {
    IndicatorPriceInputType.values().forEach { priceInputType ->
        val dataName = DxScriptDataUtils.toScriptDataName(priceInputType)
        getAllDomainSeries(dataName).forEach { scriptData ->
            val customData = scriptData.delegate
            // Every price-input series must be backed by ChartScriptCustomData; anything else
            // throws IllegalStateException.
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
