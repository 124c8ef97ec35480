/*
 * Pairs each bubble placement with an enum whose toString returns the localized message, so Swing
 * lists and combo boxes show translated labels.
 */
package com.fenvetro.dxchartpro.swing.drawing

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorChartBubblePlacement
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N

enum class IndicatorChartBubblePlacementLocalized(val source: IndicatorChartBubblePlacement) {
    ABOVE(IndicatorChartBubblePlacement.ABOVE),
    BELOW(IndicatorChartBubblePlacement.BELOW);

    override fun toString(): String = L10N.getMessage(source)

    companion object {
        // Looks up by constant name, so a source constant with no same-named entry here makes
        // valueOf throw IllegalArgumentException.
        fun convert(source: IndicatorChartBubblePlacement) = IndicatorChartBubblePlacementLocalized.valueOf(source.name)
    }
}
