/*
 * Exposes script functions in the "syminfo" module that read details of the current symbol from
 * the script environment. mintick reads a numeric mode from the environment's shared data map
 * under one key, and setMinTickStrategy writes that mode. A call to setMinTickStrategy therefore
 * changes what later mintick calls return in the same environment. Functions that need the
 * environment return NaN, false or "Unknown" when the context has none.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxsp.ji.Ctx
import com.fenvetro.dxsp.ji.Fun
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.ji.In
import com.fenvetro.dxsp.type.FunKind

class ModuleSyminfo {
    companion object {
        private const val MODULE_NAME = "syminfo"
        private const val FUTURES_PREFIX = "/"
        private const val PENNY = 0.01
        private const val MINTICK_DATA_KEY = "MINTICK_MODE"

        /**
         * Mode assumed when no strategy has been stored yet. It is kept as a Double because
         * setMinTickStrategy stores ordinals as Doubles, so the equals check in mintick compares
         * values of the same type.
         */
        private var NORMALIZED_MODE = MinTickStrategy.NORMALIZED.ordinal.toDouble()

        @Fun(name = "mintick", module = MODULE_NAME, kind = FunKind.PURE, doc = "Returns min tick value for the current symbol.")
        @JvmStatic
        fun mintick(@Ctx context: FunContext): Double {
            val env = context.env ?: return Double.NaN
            with(env as DxScriptEnvironment){
                val symbol = candleSymbol.baseSymbol

                // In normalized mode, which is also the default when nothing is stored, a symbol
                // with no "/" that is not forex gets a fixed 0.01. Any other case falls through to
                // the smallest configured price increment, or NaN when there are none.
                if (data.getOrDefault(MINTICK_DATA_KEY, NORMALIZED_MODE).equals(NORMALIZED_MODE))
                    if (!symbol.contains(FUTURES_PREFIX) && !isForex)
                        return PENNY

                return priceIncrements.priceIncrements?.minOrNull() ?: Double.NaN
            }
        }

        @Fun(name = "ticker", module = MODULE_NAME, kind = FunKind.PURE, doc = "Returns `symbol` name without exchange prefix, e.g. 'AAPL'.")
        @JvmStatic
        fun ticker(@In(name = "symbol") symbol: String): String {
            // Only the first colon splits, so "A:B:C" yields "B:C"; a string without a colon is
            // returned unchanged.
            val index = symbol.indexOf(":")
            return if (index == -1)
                symbol
            else
                symbol.substring(index + 1)
        }

        @Fun(name = "timezone", module = MODULE_NAME, kind = FunKind.PURE, doc = "Returns timezone of the exchange of the chart main series.")
        @JvmStatic
        fun timezone(@Ctx context: FunContext): String {
            with(context.env as DxScriptEnvironment?){
                return this?.schedule?.timeZone?.id ?: "Unknown"
            }
        }

        @Fun(name = "setMinTickStrategy", module = MODULE_NAME, kind = FunKind.LIGHT, doc = "Sets strategy used by the `mintick` function.")
        @JvmStatic
        fun setMinTickStrategy(@Ctx context: FunContext,
            @In(name = "strategy") strategy: MinTickStrategy): Double {
            val env = context.env ?: return Double.NaN
            with(env as DxScriptEnvironment){
                // The ordinal is stored as a Double and mintick compares it with NORMALIZED's
                // ordinal.
                data[MINTICK_DATA_KEY] = strategy.ordinal.toDouble()
            }
            return 0.0
        }

        @Fun(name = "isforex", module = MODULE_NAME, kind = FunKind.PURE, doc = "Returns `true` if the current symbol is a forex symbol and `false` otherwise.")
        @JvmStatic
        fun getIsForex(@Ctx context: FunContext): Boolean {
            val env = context.env ?: return false
            with(env as DxScriptEnvironment){
                return isForex
            }
        }
    }
}
