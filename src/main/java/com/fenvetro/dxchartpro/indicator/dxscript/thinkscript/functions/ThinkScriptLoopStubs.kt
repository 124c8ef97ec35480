/*
 * Declares script-callable functions for loop and conditional keywords, each registered with a
 * name and the ticker kind. Their bodies pass the condition through, return zero, or return the
 * string from ModuleVar.createVariable.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxsp.ji.ConstIn
import com.fenvetro.dxsp.ji.Ctx
import com.fenvetro.dxsp.ji.Fun
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.ji.In
import com.fenvetro.dxsp.type.FunKind

class ThinkScriptLoopStubs {
    companion object {
        /**
         * Registered as "while"; returns the given condition unchanged.
         */
        @Fun(name = "while", kind = FunKind.TICKER)
        @JvmStatic
        fun startWhile(condition: Boolean): Boolean = condition

        /**
         * Registered as "end"; returns a fixed 0.0.
         */
        @Fun(name = "end", kind = FunKind.TICKER)
        @JvmStatic
        fun endLoop(): Double = 0.0

        /**
         * Two overloads share the name "for": this one passes its constant variable name to
         * ModuleVar.createVariable, while the one below calls createVariable with no argument.
         */
        @Fun(name = "for", kind = FunKind.TICKER)
        @JvmStatic
        fun startFor(
            @Ctx context: FunContext,
            @ConstIn(name = "varName") varName: String,
            @In(name = "from") fromValue: Double,
            @In(name = "to") toValue: Double,
            @In(name = "step") stepValue: Double
        ): String = ModuleVar.createVariable(varName)

        @Fun(name = "for", kind = FunKind.TICKER)
        @JvmStatic
        fun startFor(
            @Ctx context: FunContext,
            @In(name = "from") fromValue: Double,
            @In(name = "to") toValue: Double,
            @In(name = "step") stepValue: Double
        ): String = ModuleVar.createVariable()

        @Fun(name = "ifext", kind = FunKind.TICKER)
        @JvmStatic
        fun startIfExternal(condition: Boolean): Boolean = condition
    }
}
