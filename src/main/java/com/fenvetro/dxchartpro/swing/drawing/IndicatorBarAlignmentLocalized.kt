/*
 * Wraps each IndicatorBarAlignment so Swing lists show localized text: toString asks L10N for the
 * source constant's message.
 */
package com.fenvetro.dxchartpro.swing.drawing

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorBarAlignment
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N

enum class IndicatorBarAlignmentLocalized(val source: IndicatorBarAlignment) {
    BAR_START(IndicatorBarAlignment.BAR_START),
    BAR_MEDIAN(IndicatorBarAlignment.BAR_MEDIAN),
    BAR_END(IndicatorBarAlignment.BAR_END);

    override fun toString(): String {
        return L10N.getMessage(source)
    }

    companion object {
        /**
         * Matches by constant name, so every IndicatorBarAlignment constant needs a same-named
         * constant here; otherwise valueOf throws IllegalArgumentException.
         */
        fun convert(source: IndicatorBarAlignment): IndicatorBarAlignmentLocalized {
            return IndicatorBarAlignmentLocalized.valueOf(source.name)
        }
    }
}
