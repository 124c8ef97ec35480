/*
 * Registers while, end and for as TICKER script functions whose bodies do no looping. While
 * returns its condition, end returns 0.0, and for only creates the named variable.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxsp.ji.ConstIn
import com.fenvetro.dxsp.ji.Ctx
import com.fenvetro.dxsp.ji.Fun
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.ji.In
import com.fenvetro.dxsp.type.FunKind
import kotlin.jvm.JvmStatic

@Suppress("UNUSED_PARAMETER")
class ThinkScriptLoopStubs {
    companion object {
        @Fun(name = "while", kind = FunKind.TICKER)
        @JvmStatic
        fun startWhile(condition: Boolean): Boolean = condition

        @Fun(name = "end", kind = FunKind.TICKER)
        @JvmStatic
        fun endLoop(): Double = 0.0

        /**
         * Only the context and the name are used here. The from, to and step inputs fill out the
         * signature, which is why unused parameters are suppressed above.
         */
        @Fun(name = "for", kind = FunKind.TICKER)
        @JvmStatic
        fun startFor(
            @Ctx context: FunContext,
            @ConstIn(name = "varName") varName: String,
            @In(name = "from") fromValue: Double,
            @In(name = "to") toValue: Double,
            @In(name = "step") stepValue: Double
        ): String = ThinkScriptVariableFunctions.createVariable(context, varName)
    }
}
