package com.fenvetro.dxchartpro.model

import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription
import com.fenvetro.dxchartpro.indicator.api.PlotPoint
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle
import org.slf4j.LoggerFactory
import org.slf4j.Marker

/**
 * This class manages indicator values, their point indexing and selects the best matching index mapper.
 *
 * Input is [IndicatorDataSnapshot] and list of chart candles. This not always match,
 * so this object, given a chart candle takes appropriate [PlotPoint] from [IndicatorDataSnapshot].
 * When this is not possible, appropriate null is returned or thrown.
 *
 * @param plots plot info about passed to [IndicatorDataSnapshot]
 */
class IndicatorDataState(
    val marker: Marker,
    val plots: Set<IndicatorPlotDescription>,
) {

    /**
     * Must be assigned before updateState or extractValue runs; reading it earlier throws.
     */
    lateinit var snapshot: IndicatorDataSnapshot

    private lateinit var indexMapper: IndicatorDataSnapshotIndexMapper
    private var _expansionSize: Int = 0

    /**
     * Reading this before the first updateState throws, because indexMapper is lateinit.
     */
    val hasPlotMapping: Boolean get() = indexMapper != IndicatorDataSnapshotIndexMappers.NO_INDEX_MAPPER
    val expansionSize: Int get() = _expansionSize

    var expansionOffset: Int = 0

    fun updateState(candles: List<ChartCandle>) {
        val indexMapper = IndicatorDataSnapshotIndexMappers.choose(candles, snapshot)
        val expansionSize: Int
        val sampleAdapterOffset: Int
        val expandedPlotPointCount = snapshot.expansionSize
        if (expandedPlotPointCount > 0) {
            // calc unwrapped tail PlotPoint count
            sampleAdapterOffset = computeExpansionOffset(candles, indexMapper)
            // Clamped so a negative offset (snapshot ahead of the chart) cannot push the size past
            // the snapshot's expansion, and a large offset cannot make it negative; e.g. 3
            // expanded points with offset 1 gives 2.
            expansionSize = (expandedPlotPointCount - sampleAdapterOffset).coerceIn(0, expandedPlotPointCount)
        } else {
            expansionSize = 0
            sampleAdapterOffset = 0
        }
        logger.debug(marker, "Selected index mapper: {}, expansion size {}", indexMapper, expansionSize)

        // Fields are assigned only after all values are computed, so a failure above leaves the
        // previous state intact.
        this.indexMapper = indexMapper
        this._expansionSize = expansionSize
        this.expansionOffset = sampleAdapterOffset
    }


    /**
     * Scans data from the tail of the samples trying to match indicator plot with chart candle.
     *
     * @return count of extra points in this chart compared to original indicators data
     */
    private fun computeExpansionOffset(
        candles: List<ChartCandle>,
        indexMapper: IndicatorDataSnapshotIndexMapper,
    ): Int {
        // usually it can be only 0 or 1
        if (candles.isEmpty())
            return 0

        // check when already matched to avoid excempion cased by unwrapped PlotPoints
        val realChartCandleIndexAtTail = candles.size - 1
        // If the chart's last candle already maps into the snapshot, the result is zero or
        // negative: minus the number of snapshot candles after that mapped index.
        val indicatorCandleIndexAtChartTail = indexMapper.map(realChartCandleIndexAtTail, snapshot.candleCount)
        if (indicatorCandleIndexAtChartTail >= 0) {
            val tailIndicatorCandleIndex = snapshot.candleCount - (indicatorCandleIndexAtChartTail + 1)
            return -tailIndicatorCandleIndex
        }

        // Walks back from the tail until a candle maps; the number of steps taken is how many
        // chart candles have no snapshot data.
        for (offset in 0..realChartCandleIndexAtTail) {
            val chartCandleIndex = realChartCandleIndexAtTail - offset
            val indicatorCandleIndex = indexMapper.map(chartCandleIndex)
            if (indicatorCandleIndex >= 0) {
                return offset
            }
        }
        // No candle mapped at all, so every chart candle counts as extra.
        return candles.size
    }

    fun <T> extractValue(
        absoluteCandleIndex: Int,
        valueExtractor: ChartData.IndexedValueExtractor<T>,
    ): T? {
        val snapshot = snapshot
        val snapshotCandleCount = snapshot.candleCount
        val indexMapper = indexMapper
        val indicatorValueIndex = indexMapper.map(absoluteCandleIndex, snapshotCandleCount)
        if (indicatorValueIndex < 0 || indicatorValueIndex >= snapshotCandleCount) {
            return null
        }
        return valueExtractor.extractValue(snapshot, indicatorValueIndex)
    }

    fun getPlotPoint(plotId: String, absoluteCandleIndex: Int, realCandleCount: Int): PlotPoint? {
        var simpleMappingCandleCount = realCandleCount
        // A negative offset leaves the count unchanged, so only a positive offset moves the
        // boundary between direct mapping and the tail branch.
        if (expansionOffset > 0) {
            simpleMappingCandleCount -= expansionOffset
        }
        return if (absoluteCandleIndex < simpleMappingCandleCount) {
            extractValue(absoluteCandleIndex) { snapshot, indicatorCandleIndex ->
                snapshot.getPlotPoint(plotId, indicatorCandleIndex)
            }
        } else {
            val indicatorValueIndex = absoluteCandleIndex - realCandleCount + expansionOffset
            if (indicatorValueIndex < 0) {
                // A negative index counts back from the end of the snapshot's regular candles;
                // e.g. -1 reads the last one.
                snapshot.getPlotPoint(plotId, snapshot.candleCount + indicatorValueIndex)
            } else {
                val valueCount = snapshot.getExpandedPlotPointCount(plotId)
                if (indicatorValueIndex >= valueCount) {
                    null
                } else {
                    snapshot.getExpandedPlotPoint(plotId, indicatorValueIndex)
                }
            }
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(IndicatorDataState::class.java)
    }

}
