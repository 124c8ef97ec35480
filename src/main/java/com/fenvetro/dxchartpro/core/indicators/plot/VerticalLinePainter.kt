/*
 * Draws indicator vertical lines. For each non-null element it picks a color, draws a full-height
 * line at the bar's start pixel and draws a rotated text label beside it. It reports an empty
 * min/max, so these lines never stretch the price scale. Choosing the color can overwrite the
 * item's own color with the base color, which changes the data object the value list handed out.
 */
package com.fenvetro.dxchartpro.core.indicators.plot

import com.fenvetro.dxchartpro.core.ChartCanvas
import com.fenvetro.dxchartpro.core.ChartFont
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
import kotlin.math.PI

class VerticalLinePainter : PlotPainter<VerticalLineData, VerticalLineSettings> {

    /**
     * Supplies the label's x and y offsets from the line and from the bottom edge.
     */
    var styles: BaseStylesParser = BaseStylesParser.instantiate()
    private val log: Logger = LoggerFactory.getLogger(javaClass)

    override fun paint(
        g: ChartCanvas,
        plotValues: ValueList<out VerticalLineData>,
        timeAxisConverter: TimeAxisConverter,
        priceAxisConverter: PriceAxisConverter,
        settings: VerticalLineSettings,
        referencePriceProvider: ReferencePriceProvider
    ) {
        // One index drives both the element lookup and the bar-to-pixel conversion, so the two
        // stay aligned.
        for (index in 0 until plotValues.count) {
            val item = plotValues.getElement(index) ?: continue
            // Color, stroke and font are set again for each item because every line can carry its
            // own color.
            g.setColor(defineVerticalLineColor(item, settings))
            g.setStroke(settings.lineStyle.lineStroke, settings.width)
            g.font = ChartFont(settings.fontSize)

            val timePixel = timeAxisConverter.convertBarStartToPixels(index).toInt()
            g.drawLine(timePixel, 0, timePixel, g.height)
            // label is drawn rotated, running upwards along the line
            g.drawString(
                item.text,
                timePixel + styles.VERTICAL_LINE_PAINTER_LABEL_OFFSET_X,
                g.height + styles.VERTICAL_LINE_PAINTER_LABEL_OFFSET_Y,
                -PI / 2
            )
        }
    }

    /**
     * Vertical lines take no part in price-axis scaling, so every index reports an empty range.
     */
    override fun getMinMaxAt(
        plotValues: ValueList<out VerticalLineData>,
        index: Int,
        settings: VerticalLineSettings
    ): MinMaxPair = MinMaxPair.EMPTY_PAIR

    /**
     * A custom color from the script is kept. Otherwise item.color is mutated: a null or non-custom
     * color is replaced by the base color before the label is checked.
     */
    private fun defineVerticalLineColor(item: VerticalLineData, settings: VerticalLineSettings): ChartColor? {
        if (item.color == null) {
            item.color = settings.baseColor
            log.warn("Output color value is null (very likely script color defined as a Color.CURRENT)! Default value is used {}", item.color)
        } else if (item.color?.colorType != ColorType.CUSTOM) {
            log.warn("Invalid output color value is set: {}! Default value is used: {}", item.color, settings.baseColor)
            item.color = settings.baseColor
        } else {
            return item.color
        }
        return try {
            // Worked example: text "Level #40.5" gives "40.5" and then "40", and 40 % 20 == 0
            // picks the base color. "A#7" has no dot, yields 7 and picks the alternate color. Text
            // with no "#" is parsed whole, and a non-number throws NumberFormatException, which is
            // caught below.
            val nIdx = item.text.substringAfterLast("#").substringBeforeLast(".").toInt()
            if (nIdx % 20 == 0) settings.baseColor else settings.alternateColor
        } catch (e: Exception) {
            // When parsing fails, the base color already written into the item is returned.
            item.color
        }
    }

}
