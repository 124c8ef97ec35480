/*
 * Exposes four light functions in the "chart" script module that report the leftmost and rightmost
 * visible bar, by time and by index. Each one reads a string entry from the environment's visual
 * attribute map under a "chart."-prefixed key and converts it to a Double through one shared
 * helper.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxsp.ji.Ctx
import com.fenvetro.dxsp.ji.Fun
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.type.FunKind

class ModuleChart {

    companion object {
        private const val MODULE_NAME = "chart"

        @JvmStatic
        @Fun(
            name = "left_visible_bar_time",
            module = MODULE_NAME,
            kind = FunKind.LIGHT,
            doc = "Returns the time of the leftmost bar currently visible on the chart."
        )
        fun getLeftVisibleBarTime(@Ctx context: FunContext): Double {
            // The value is returned as a Double, not a date type.
            return getVisualAttributeAsDouble(context, "chart.left_visible_bar_time")
        }

        @JvmStatic
        @Fun(
            name = "right_visible_bar_time",
            module = MODULE_NAME,
            kind = FunKind.LIGHT,
            doc = "Returns the time of the rightmost bar currently visible on the chart."
        )
        fun getRightVisibleBarTime(@Ctx context: FunContext): Double {
            return getVisualAttributeAsDouble(context, "chart.right_visible_bar_time")
        }

        @JvmStatic
        @Fun(
            name = "left_visible_bar_index",
            module = MODULE_NAME,
            kind = FunKind.LIGHT,
            doc = "Returns the index of the leftmost bar currently visible on the chart."
        )
        fun getLeftVisibleBarIndex(@Ctx context: FunContext): Double {
            // The index comes back as a Double, so a script must convert it to use it as an
            // integer.
            return getVisualAttributeAsDouble(context, "chart.left_visible_bar_index")
        }

        @JvmStatic
        @Fun(
            name = "right_visible_bar_index",
            module = MODULE_NAME,
            kind = FunKind.LIGHT,
            doc = "Returns the index of the rightmost bar currently visible on the chart."
        )
        fun getRightVisibleBarIndex(@Ctx context: FunContext): Double {
            return getVisualAttributeAsDouble(context, "chart.right_visible_bar_index")
        }

        /**
         * The environment is cast without a null-safe check, so any other environment type throws.
         * A stored value that is not a String also fails the cast.
         */
        private fun getVisualAttributeAsDouble(context: FunContext, name: String): Double {
            val environment = context.env as DxScriptEnvironment
            // A missing key gives NaN, and a value such as "42" gives 42.0. A non-numeric string
            // throws NumberFormatException instead of returning NaN.
            return ((environment.visualAttributes[name]) as String?)?.toDouble() ?: Double.NaN
        }
    }
}
