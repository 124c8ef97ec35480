/*
 * Defines script functions named while, end, for, ifext and elseext that do almost nothing
 * themselves: the condition functions hand back their argument, end and elseext return 0.0, and
 * the for functions return a name from ModuleVar.createVariable.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxsp.ji.ConstIn
import com.fenvetro.dxsp.ji.Ctx
import com.fenvetro.dxsp.ji.Fun
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.ji.In
import com.fenvetro.dxsp.type.FunKind
import kotlin.jvm.JvmStatic

internal class ModulePatchStubs private constructor() {

    companion object {

        @JvmStatic
        @Fun(kind = FunKind.TICKER, name = "while")
        fun startWhile(condition: Boolean): Boolean {
            return condition
        }

        @JvmStatic
        @Fun(kind = FunKind.TICKER, name = "end")
        fun endLoop(): Double {
            return 0.0
        }

        /**
         * The from, to and step values do not affect the result, which comes from createVariable
         * called with no name.
         */
        @JvmStatic
        @Fun(kind = FunKind.TICKER, name = "for")
        fun startFor(@Ctx context: FunContext, @In(name = "from") fromValue: Double, @In(name = "to") toValue: Double, @In(name = "step") stepValue: Double): String {
            return ModuleVar.createVariable()
        }

        /**
         * This overload takes a constant varName and passes it on to createVariable.
         */
        @JvmStatic
        @Fun(kind = FunKind.TICKER, name = "for")
        fun startFor(@Ctx context: FunContext, @ConstIn(name = "varName") varName: String, @In(name = "from") fromValue: Double, @In(name = "to") toValue: Double, @In(name = "step") stepValue: Double): String {
            return ModuleVar.createVariable(varName)
        }

        @JvmStatic
        @Fun(kind = FunKind.TICKER, name = "ifext")
        fun startIfExternal(condition: Boolean): Boolean {
            return condition
        }

        @JvmStatic
        @Fun(kind = FunKind.TICKER, name = "elseext")
        fun elseIfExternal(): Double {
            return 0.0
        }
    }
}
