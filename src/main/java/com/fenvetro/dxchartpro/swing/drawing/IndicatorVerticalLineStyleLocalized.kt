/*
 * Mirrors the vertical line style enum constant by constant and renders each through
 * L10N.getMessage, so selectors display translated style names.
 */
package com.fenvetro.dxchartpro.swing.drawing

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorVerticalLineStyle
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N

enum class IndicatorVerticalLineStyleLocalized(val source: IndicatorVerticalLineStyle) {
    SOLID(IndicatorVerticalLineStyle.SOLID),
    DOTTED(IndicatorVerticalLineStyle.DOTTED),
    SHORTDASHED(IndicatorVerticalLineStyle.SHORTDASHED),
    DOTDASHED(IndicatorVerticalLineStyle.DOTDASHED),
    LONGDASHED(IndicatorVerticalLineStyle.LONGDASHED);

    override fun toString(): String = L10N.getMessage(source)

    companion object {
        // Maps by name, so adding a source style without a matching entry here makes valueOf throw
        // IllegalArgumentException.
        fun convert(source: IndicatorVerticalLineStyle) = IndicatorVerticalLineStyleLocalized.valueOf(source.name)
    }
}
