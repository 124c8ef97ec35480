/*
 * Maps chart candle indexes onto an indicator snapshot, including plot points that extend past the
 * last chart candle. After snapshot is assigned, updateState must run before extractValue,
 * getPlotPoint or hasPlotMapping, because it sets the index mapper and the expansion offset and
 * size they read. getPlotPoint uses the offset to choose between ordinary snapshot points and
 * expanded points.
 */
package com.fenvetro.dxchartpro.model

import com.fenvetro.dxchartpro.indicator.api.IndicatorDataSnapshot
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription
import com.fenvetro.dxchartpro.indicator.api.PlotPoint
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.slf4j.Marker
import kotlin.ranges.coerceIn

class IndicatorDataState(
    val marker: Marker,
    val plots: Set<IndicatorPlotDescription>,
) {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(IndicatorDataState::class.java)
    }

    lateinit var snapshot: IndicatorDataSnapshot

    private lateinit var indexMapper: IndicatorDataSnapshotIndexMapper

    /**
     * Number of expanded points left after the offset, or 0 when no plot has expanded points.
     */
    var expansionSize = 0
        private set

    /**
     * When positive, it counts the trailing chart candles with no snapshot data. When zero or
     * negative, it is minus the number of snapshot candles beyond the last chart candle.
     */
    private var expansionOffset = 0

    val hasPlotMapping: Boolean get() = indexMapper != IndicatorDataSnapshotIndexMappers.NO_INDEX_MAPPER

    fun updateState(candles: List<ChartCandle>) {

        val indexMapper = IndicatorDataSnapshotIndexMappers.choose(candles, snapshot)

        val expsz = snapshot.getExpandedPlotPointCount(plots)
        var expofs = 0
        var expcnt = 0

        if (expsz > 0) {
            expofs = computeExpansionOffset(candles, indexMapper)
            // The clamp keeps the count within 0..expsz. With expsz 5, an offset of -2 gives 7,
            // which is stored as 5, and an offset of 7 gives -2, which is stored as 0.
            expcnt = (expsz - expofs).coerceIn(0, expsz)
        }

        logger.debug(marker, "Selected index mapper: {}", indexMapper)

        this.indexMapper = indexMapper
        this.expansionSize = expcnt
        this.expansionOffset = expofs
    }

    private fun computeExpansionOffset(
        candles: List<ChartCandle>,
        indexMapper: IndicatorDataSnapshotIndexMapper
    ): Int {

        if (candles.isEmpty()) {
            return 0
        }

        // This holds the last index, not the candle count.
        val chartCandleCount = candles.lastIndex
        val lastMappedCandleIndex = indexMapper.map(chartCandleCount, snapshot.candleCount)

        if (lastMappedCandleIndex >= 0) {
            // With snapshot.candleCount 10 and mapped index 7, this returns -(10 - 8) = -2.
            return -(snapshot.candleCount - (lastMappedCandleIndex + 1))
        }

        // Counts the unmapped last candle plus each earlier unmapped one, stopping at the first
        // mapped candle. If no candle maps, the result is candles.size.
        var expofs = 1

        for (i in chartCandleCount - 1 downTo 0) {

            val mappedCandleIndex = indexMapper.map(i)

            if (mappedCandleIndex >= 0) {
                break
            }

            expofs++
        }

        return expofs
    }

    fun <T> extractValue(
        absoluteCandleIndex: Int,
        valueExtractor: ChartData.IndexedValueExtractor<T>
    ): T? {

        val candleCount = snapshot.candleCount

        val indexValue = indexMapper.map(absoluteCandleIndex, candleCount)

        // Candles that the mapper cannot place in the snapshot have no value.
        if (indexValue < 0) {
            return null
        }

        return valueExtractor.extractValue(snapshot, indexValue)
    }

    fun getPlotPoint(plotId: String, absoluteCandleIndex: Int, realCandleCount: Int): PlotPoint? {

        // A number of candles in a full-size data (there's available data for each candle)
        val candleCount = realCandleCount - (if (expansionOffset > 0) expansionOffset else 0)

        if (absoluteCandleIndex < candleCount) {
            // For this plot it points to a full-size indicator data
            return extractValue(absoluteCandleIndex) { snapshot, snapshotIndex ->
                snapshot.getPlotPoint(plotId, snapshotIndex)
            }
        }

        // It is possible that absoluteCandleIndex is a negative number (but more than a threshold), so the code is intentionally written in such way
        // that it could handle such (negative) absolute indexes
        val expandedIndex = absoluteCandleIndex - realCandleCount + expansionOffset

        // With realCandleCount 100 and offset 3, the first 97 indexes are ordinary, and index 98
        // reads expanded point 1. A negative offset gives a negative index here, which is read
        // counting back from the snapshot's end.
        return if (expandedIndex < 0) {
            val mappedAbsoluteCandleIndex = expandedIndex + snapshot.candleCount
            snapshot.getPlotPoint(plotId, mappedAbsoluteCandleIndex)
        } else {
            val expandedPlotPointCount = snapshot.getExpandedPlotPointCount(plotId)
            if (expandedIndex >= expandedPlotPointCount) {
                null
            } else {
                snapshot.getExpandedPlotPoint(plotId, expandedIndex)
            }
        }
    }
}
