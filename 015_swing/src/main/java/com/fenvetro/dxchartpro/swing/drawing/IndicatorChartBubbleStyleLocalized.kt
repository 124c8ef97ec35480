/*
 * Pairs each IndicatorChartBubbleStyle constant with an enum entry whose toString returns that
 * constant's L10N message.
 */
package com.fenvetro.dxchartpro.swing.drawing

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubbleStyle
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N

public enum class IndicatorChartBubbleStyleLocalized(source: IndicatorChartBubbleStyle) {
    BUBBLE(source = IndicatorChartBubbleStyle.BUBBLE),
    TEXT(source = IndicatorChartBubbleStyle.TEXT);
    
    val source: IndicatorChartBubbleStyle = source

    public override fun toString(): String {
        val message = L10N.getMessage(source)

        return message
    }

    public companion object {
        /**
         * Matches by name; valueOf throws IllegalArgumentException for any source constant without
         * a same-named entry here.
         */
        public fun convert(source: IndicatorChartBubbleStyle): IndicatorChartBubbleStyleLocalized = valueOf(source.name)
    }
}
