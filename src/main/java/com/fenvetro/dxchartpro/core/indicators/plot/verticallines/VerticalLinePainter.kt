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
import org.slf4j.LoggerFactory
import kotlin.math.PI

class VerticalLinePainter : PlotPainter<VerticalLineData, VerticalLineSettings> {

    var styles: BaseStylesParser = BaseStylesParser.instantiate()
        set(value) {
            field = value
        }

    override fun paint(
        g: ChartCanvas,
        plotValues: ValueList<out VerticalLineData>,
        timeAxisConverter: TimeAxisConverter,
        priceAxisConverter: PriceAxisConverter,
        settings: VerticalLineSettings,
        referencePriceProvider: ReferencePriceProvider
    ) {
        // Positions with no line are skipped. Color, stroke and font are set again per line
        // because each line may override the color.
        for (i in 0 until plotValues.count) {
            val data = plotValues.getElement(i) ?: continue

            g.setColor(defineVerticalLineColor(data, settings))
            g.setStroke(settings.lineStyle.lineStroke, settings.width)
            g.font = ChartFont(settings.fontSize)

            // Visible index i is converted to the pixel x of that bar's start; the line spans the
            // full canvas height.
            val x = timeAxisConverter.convertBarStartToPixels(i).toInt()
            g.drawLine(x, 0, x, g.height)
            // label is drawn rotated a quarter turn counter-clockwise along the line
            g.drawString(
                data.text,
                x + styles.VERTICAL_LINE_PAINTER_LABEL_OFFSET_X,
                g.height + styles.VERTICAL_LINE_PAINTER_LABEL_OFFSET_Y,
                -PI / 2
            )
        }
    }

    /**
     * Vertical lines take no part in price-axis scaling, so every index reports an empty pair.
     */
    override fun getMinMaxAt(
        plotValues: ValueList<out VerticalLineData>,
        i: Int,
        settings: VerticalLineSettings?
    ): MinMaxPair {
        return MinMaxPair.EMPTY_PAIR
    }

    /**
     * Settings color wins for customizable lines. Otherwise only a CUSTOM color from the script is
     * kept. A null or non-custom color is replaced with the settings color and written back into
     * the data, so the warning is logged once per element.
     */
    private fun defineVerticalLineColor(value: VerticalLineData, settings: VerticalLineSettings): ChartColor? {
        if (value.isColorCustomizable) {
            return settings.color
        }
        if (value.color == null) {
            value.color = settings.color
            log.warn(
                "Output color value is null (very likely script " +
                    "color defined as a Color.CURRENT)! Default value is used {}", value.color
            )
        } else {
            if (value.color?.colorType !== ColorType.CUSTOM) {
                log.warn(
                    "Invalid output color value is set: {}! Default value is used: {}", value.color, settings.color
                )
                value.color = settings.color
            }
        }

        return value.color
    }
    private val log = LoggerFactory.getLogger(this.javaClass)
}
