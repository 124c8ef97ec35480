/*
 * Indexed list of plot values whose element color falls back to the caller's default unless an
 * implementation supplies a custom one.
 */
package com.fenvetro.dxchartpro.indicator.api.util

import com.fenvetro.dxchartpro.theme.color.ChartColor

interface ValueList<E> {
    val count: Int

    fun getElement(index: Int): E?

    fun getCustomElementColor(i: Int): ChartColor? = null

    fun getElementColor(i: Int, defaultColor: ChartColor): ChartColor {
        val customColor = getCustomElementColor(i)

        return customColor ?: defaultColor
    }

    fun setPlotValue(value: Any?, index: Int) {
    }
}
