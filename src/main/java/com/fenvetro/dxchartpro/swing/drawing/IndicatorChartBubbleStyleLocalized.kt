/*
 * Pairs each IndicatorChartBubbleStyle with a display form whose toString returns the L10N message
 * for that style, for use in Swing selectors.
 */
package com.fenvetro.dxchartpro.swing.drawing

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubbleStyle
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N

enum class IndicatorChartBubbleStyleLocalized(val source: IndicatorChartBubbleStyle){
    BUBBLE(IndicatorChartBubbleStyle.BUBBLE),
    TEXT(IndicatorChartBubbleStyle.TEXT),
    BUBBLE_NO_ARROW(IndicatorChartBubbleStyle.BUBBLE_NO_ARROW);

    override fun toString(): String {
        return L10N.getMessage(source)
    }

    companion object {
        /**
         * Lookup goes through the constant name; a source style without a same-named constant here
         * makes valueOf throw IllegalArgumentException.
         */
        fun convert(source: IndicatorChartBubbleStyle): IndicatorChartBubbleStyleLocalized {
            return IndicatorChartBubbleStyleLocalized.valueOf(source.name)
        }
    }

}
