/*
 * Gives scripts named numeric variables held in one map in the companion object, so values persist
 * across calls and are shared by every caller that uses the same name. create only builds a name
 * with the environment's uuid as prefix and stores nothing. put stores a value, get reads it,
 * inc/dec/add update it in place and delete removes it, and a missing name is always read as NaN.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxsp.ji.Ctx
import com.fenvetro.dxsp.ji.Fun
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.ji.In
import com.fenvetro.dxsp.type.FunKind
import kotlin.jvm.JvmStatic

/**
 * Variable functions for ThinkOrSwim library
 */
class ThinkScriptVariableFunctions {
    companion object {
        /**
         * Keys are the full names exactly as passed in; only delete removes an entry.
         */
        private val variables = mutableMapOf<String, Double>()

        @Fun(name = "create", kind = FunKind.LIGHT, module = "var",
            doc = "Creates variable with unique name using passed internal `name`.")
        @JvmStatic
        fun createVariable(@Ctx context: FunContext, @In(name = "name") name: String): String {
            // With a null environment the template renders "null/" before the name, so all such
            // names share that prefix.
            val env = context.env as DxScriptEnvironment?
            return "${env?.uuid}/$name"
        }

        @Fun(name = "put", kind = FunKind.LIGHT, module = "var",
            doc = "Updates variable with name `name` value.")
        @JvmStatic
        fun setVariable(@In(name = "name") name: String, @In(name = "value") value: Double): Double {
            variables[name] = value
            return value
        }

        @Fun(name = "inc", kind = FunKind.LIGHT, module = "var",
            doc = "Increments variable with name `name`.")
        @JvmStatic
        fun incVariable(@In(name = "name") name: String): Double {
            // An unset name reads as NaN, so incrementing it stores NaN rather than 1; dec and add
            // behave the same way.
            variables[name] = 1.0 + (variables[name] ?: Double.NaN)
            return variables[name] ?: Double.NaN
        }

        @Fun(name = "dec", kind = FunKind.LIGHT, module = "var",
            doc = "Decrements variable with name `name`.")
        @JvmStatic
        fun decVariable(@In(name = "name") name: String): Double {
            variables[name] = (variables[name] ?: Double.NaN) - 1
            return variables[name] ?: Double.NaN
        }

        @Fun(name = "get", kind = FunKind.LIGHT, module = "var",
            doc = "Returns variable with name `name` value.")
        @JvmStatic
        fun getVariable(@In(name = "name") name: String): Double {
            return variables[name] ?: Double.NaN
        }

        @Fun(name = "delete", kind = FunKind.LIGHT, module = "var",
            doc = "Destroys variable with name `name`.")
        @JvmStatic
        fun deleteVariable(@In(name = "name") name: String): Double {
            // Returns the removed value, or NaN when the name was absent.
            return variables.remove(name) ?: Double.NaN
        }

        @Fun(name = "add", kind = FunKind.LIGHT, module = "var",
            doc = "Adds a value to a variable with name `name`.")
        @JvmStatic
        fun addVariable(@In(name = "name") name: String, @In(name = "value") value: Double): Double {
            variables[name] = value + (variables[name] ?: Double.NaN)
            return variables[name] ?: Double.NaN
        }
    }
}
