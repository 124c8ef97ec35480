/*
 * Draws each non-null vertical-line entry as a full-height line at its bar's start pixel, with the
 * entry's text drawn rotated near the bottom of the canvas. defineVerticalLineColor picks the
 * color: it keeps custom colors and otherwise falls back to the settings colors, writing the
 * fallback back into the entry. getMinMaxAt gives no price extent for any index.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.verticallines

import com.fenvetro.dxchartpro.core.ChartCanvas
import com.fenvetro.dxchartpro.core.ChartFont
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter
import com.fenvetro.dxchartpro.indicator.api.VerticalLineData
import com.fenvetro.dxchartpro.indicator.api.util.ValueList
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter
import com.fenvetro.dxchartpro.theme.color.ChartColor
import com.fenvetro.dxchartpro.theme.color.ColorType
import com.fenvetro.dxchartpro.theme.styles.BaseStylesParser
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class VerticalLinePainter :
    PlotPainter<VerticalLineData, VerticalLineSettings> {
    var styles: BaseStylesParser = BaseStylesParser.instantiate()
    private val log: Logger = LoggerFactory.getLogger(javaClass)

    /**
     * Returns the empty pair for every index, ignoring both the values and the settings.
     */
    override fun getMinMaxAt(
        plotValues: ValueList<out VerticalLineData>?,
        i: Int,
        settings: VerticalLineSettings?
    ): MinMaxPair =
        MinMaxPair.EMPTY_PAIR

    override fun paint(
        g: ChartCanvas,
        plotValues: ValueList<out VerticalLineData>,
        timeAxisConverter: TimeAxisConverter,
        priceAxisConverter: PriceAxisConverter,
        settings: VerticalLineSettings,
        referencePriceProvider: ReferencePriceProvider
    ) {
        // The same index i selects the entry and the bar whose start pixel places the line, so
        // entries and visible bars must line up one to one.
        for (i in 0 until plotValues.count) {
            val value = plotValues.getElement(i) ?: continue
            g.color = defineVerticalLineColor(value, settings)
            g.setStroke(settings.lineStyle.lineStroke, settings.width)
            g.font = ChartFont(settings.fontSize)
            val x = timeAxisConverter.convertBarStartToPixels(i).toInt()
            g.drawLine(x, 0, x, g.height)
            // The label is drawn at angle -π/2, with the style offsets added to x and to the
            // canvas height, so it sits by the foot of the line.
            g.drawString(
                value.text,
                (x + styles.VERTICAL_LINE_PAINTER_LABEL_OFFSET_X).toDouble(),
                (g.height + styles.VERTICAL_LINE_PAINTER_LABEL_OFFSET_Y).toDouble(),
                -Math.PI / 2
            )
        }
    }

    /**
     * Mutates value.color when it is null or not custom, so the entry afterwards holds
     * settings.baseColor.
     */
    private fun defineVerticalLineColor(value: VerticalLineData, settings: VerticalLineSettings): ChartColor? {
        val color = value.color
        when {
            color == null -> {
                value.color = settings.baseColor
                log.warn("Output color value is null (very likely script color defined as a Color.CURRENT)! Default value is used {}", value.color)
            }
            // custom colors are kept as they are
            color.colorType == ColorType.CUSTOM -> return color
            else -> {
                log.warn("Invalid output color value is set: {}! Default value is used: {}", value.color, settings.baseColor)
                value.color = settings.baseColor
            }
        }
        // For a missing or non-custom color, parses the number between the last "#" and the last "."
        // of the label; if the text has no such number, toInt throws and the base color set above is
        // returned instead.
        return try {
            val candleIndex =
                value.text.substringAfterLast("#").substringBeforeLast(".").toInt()
            // For text "bar #40.5" the parsed number is 40 and 40 % 20 == 0 gives baseColor;
            // "#41.0" gives 41 and alternateColor; "#7" has no "." so the whole "7" is parsed,
            // giving alternateColor.
            return if (candleIndex % 20 == 0)
                settings.baseColor
            else
                settings.alternateColor
        } catch (e: Exception) {
            value.color
        }
    }
}
