/*
 * Backs the `syminfo` script functions: the min tick, the ticker without its exchange prefix, the
 * exchange time zone, and a per-environment min-tick strategy. The synchronized map
 * `MINTICK_MODES` is the shared state, keyed by the environment's uuid and salt.
 * `setMinTickStrategy` writes to it, `mintick` reads it and falls back to NORMALIZED, and `clear`
 * removes the entry. A strategy therefore affects `mintick` only after `setMinTickStrategy` has
 * run for the same uuid and salt.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxsp.ji.Ctx
import com.fenvetro.dxsp.ji.Fun
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.ji.In
import com.fenvetro.dxsp.type.FunKind

import java.util.Collections
import java.util.UUID

import kotlin.jvm.JvmStatic

/**
 * Script functions of the `syminfo` module.
 */
class ModuleSyminfo {

    companion object {

        private const val MODULE_NAME = "syminfo"
        private const val FUTURES_PREFIX = "/"

        /**
         * Min tick returned for non-futures symbols in the NORMALIZED mode.
         */
        private const val PENNY = 0.01
        /**
         * Keys come from `getUuid` as "uuid/salt". The synchronized wrapper serializes the reads,
         * writes and removals on this map.
         */
        private val MINTICK_MODES = Collections.synchronizedMap(mutableMapOf<String, MinTickStrategy>())

        @JvmStatic
        @Fun(name = "mintick", module = MODULE_NAME, kind = FunKind.PURE, doc = "Returns min tick value for the current symbol.")
        fun mintick(@Ctx context: FunContext): Double {
            val env = context.env as DxScriptEnvironment?
                ?: return Double.NaN

            val symbol = env.candleSymbol.baseSymbol

            // With no strategy set, NORMALIZED applies. So "AAPL" returns 0.01, while a symbol
            // containing "/", such as "/ES", uses the price increments.
            val strategy = MINTICK_MODES.getOrDefault(getUuid(env), MinTickStrategy.NORMALIZED)
            if (strategy == MinTickStrategy.NORMALIZED && !symbol.contains(FUTURES_PREFIX)) {
                return PENNY
            }

            // The smallest configured increment wins. `minOrNull` yields null for an empty list,
            // so both a missing list and an empty list give NaN.
            return env.priceIncrements.priceIncrements?.minOrNull() ?: Double.NaN
        }

        @JvmStatic
        @Fun(name = "ticker", module = MODULE_NAME, kind = FunKind.PURE, doc = "Returns `symbol` name without exchange prefix, e.g. 'AAPL'.")
        fun ticker(@In(name = "symbol") symbol: String): String {
            // Only the first colon splits the string. "NASDAQ:AAPL" gives "AAPL", "A:B:C" gives
            // "B:C", and a symbol without a colon is returned unchanged.
            val separatorIndex = symbol.indexOf(":")

            return if (separatorIndex == -1) {
                symbol
            } else {
                symbol.substring(separatorIndex + 1)
            }
        }

        @JvmStatic
        @Fun(name = "timezone", module = MODULE_NAME, kind = FunKind.PURE, doc = "Returns timezone of the exchange of the chart main series.")
        fun timezone(@Ctx context: FunContext): String {
            val env = context.env as DxScriptEnvironment?
                ?: return "Unknown"

            return env.schedule?.timeZone?.id ?: "Unknown"
        }

        @JvmStatic
        @Fun(
            name = "setMinTickStrategy", module = MODULE_NAME, kind = FunKind.LIGHT,
            doc = "Sets strategy used by the `mintick` function."
        )
        fun setMinTickStrategy(@Ctx context: FunContext, @In(name = "strategy") strategy: MinTickStrategy): Double {
            val env = context.env as DxScriptEnvironment?
                ?: return Double.NaN

            // This overwrites any earlier strategy for the same uuid and salt. The function always
            // returns 0.0 when an environment is present.
            MINTICK_MODES[getUuid(env)] = strategy

            return 0.0
        }

        /**
         * This key format must match the one built in `clear`, or entries are never removed.
         */
        private fun getUuid(env: DxScriptEnvironment) = "${env.uuid}/${env.salt}"

        fun clear(indicatorUuid: UUID, salt: UUID) {
            val uuid = "$indicatorUuid/$salt"
            MINTICK_MODES.remove(uuid)
        }
    }
}
