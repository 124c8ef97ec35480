/*
 * Keeps named Double variables for scripts in one process-wide synchronized map shared by every
 * indicator. The create overloads build keys from the environment's UUID, its salt and a name,
 * joined by slashes, and store an initial value only when one is passed. put, get, add, inc, dec
 * and delete then work on any key string, whether or not it was created. Missing variables read as
 * NaN. clear drops every key that starts with a given indicator UUID and salt, removing the
 * entries the create calls made for that pair.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxsp.ji.Ctx
import com.fenvetro.dxsp.ji.Fun
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.ji.In
import com.fenvetro.dxsp.type.FunKind
import java.util.Collections
import java.util.LinkedHashMap
import java.util.UUID

class ModuleVar {
    companion object {
        private const val MODULE_NAME = "var"
        /**
         * The synchronized wrapper makes single get, put and remove calls atomic, but iterating
         * over its views still needs an explicit lock, as in clear.
         */
        private val variables: MutableMap<String, Double> = Collections.synchronizedMap(LinkedHashMap())

        @JvmStatic
        @Fun(
            FunKind.LIGHT,
            name = "create",
            module = MODULE_NAME,
            doc = "Creates variable with unique name using passed internal `name`.",
        )
        /**
         * The environment is cast to DxScriptEnvironment. With a null env the safe calls become
         * the text "null", giving keys like "null/null/counter", and an env of another type makes
         * the cast throw. No entry is stored here, so get returns NaN until a value is put.
         */
        fun createVariable(@Ctx context: FunContext, @In(name = "name") name: String): String {
            val env = context.env as DxScriptEnvironment?
            return env?.getUuid().toString() + '/' + env?.getSalt() + '/' + name
        }

        @JvmStatic
        @Fun(
            FunKind.LIGHT,
            name = "create",
            module = MODULE_NAME,
            doc = "Creates variable with random name.",
        )
        /**
         * Each call draws a new random UUID, so repeated calls create separate variables.
         */
        fun createVariable(@Ctx context: FunContext): String {
            val name: String = UUID.randomUUID().toString()
            return createVariable(context, name)
        }

        @JvmStatic
        @Fun(
            FunKind.LIGHT,
            name = "create",
            module = MODULE_NAME,
            doc = "Creates variable with unique name using passed internal `name` and with the initial value.",
        )
        fun createVariable(
            @Ctx context: FunContext,
            @In(name = "name") name: String,
            @In(name = "value") value: Double,
        ): String {
            val variableName = createVariable(context, name)
            variables[variableName] = value
            return variableName
        }

        @JvmStatic
        @Fun(
            FunKind.LIGHT,
            name = "create",
            module = MODULE_NAME,
            doc = "Creates variable with random name and with the passed initial value.",
        )
        fun createVariable(
            @Ctx context: FunContext,
            @In(name = "value") value: Double,
        ): String {
            val variableName = createVariable(context)
            variables[variableName] = value
            return variableName
        }

        @JvmStatic
        @Fun(
            FunKind.LIGHT,
            name = "put",
            module = MODULE_NAME,
            doc = "Updates variable with name `name` value.",
        )
        /**
         * Stores under the exact name given, creating the entry if it is absent, and returns the
         * value written.
         */
        fun setVariable(
            @In(name = "name") name: String,
            @In(name = "value") value: Double,
        ): Double {
            variables[name] = value
            return value
        }

        @JvmStatic
        @Fun(
            FunKind.LIGHT,
            name = "inc",
            module = MODULE_NAME,
            doc = "Increments variable with name `name`.",
        )
        fun incVariable(@In(name = "name") name: String): Double {
            return addVariable(name, 1.0)
        }

        @JvmStatic
        @Fun(
            FunKind.LIGHT,
            name = "dec",
            module = MODULE_NAME,
            doc = "Decrements variable with name `name`.",
        )
        fun decVariable(@In(name = "name") name: String): Double {
            return addVariable(name, -1.0)
        }

        @JvmStatic
        @Fun(
            FunKind.LIGHT,
            name = "get",
            module = MODULE_NAME,
            doc = "Returns variable with name `name` value.",
        )
        fun getVariable(@In(name = "name") name: String): Double {
            return variables[name]?.toDouble() ?: Double.NaN
        }

        @JvmStatic
        @Fun(
            FunKind.LIGHT,
            name = "delete",
            module = MODULE_NAME,
            doc = "Destroys variable with name `name`.",
        )
        /**
         * Returns the removed value, or NaN when no such variable existed.
         */
        fun deleteVariable(@In(name = "name") name: String): Double {
            return variables.remove(name)?.toDouble() ?: Double.NaN
        }

        @JvmStatic
        @Fun(
            FunKind.LIGHT,
            name = "add",
            module = MODULE_NAME,
            doc = "Adds a value to a variable with name `name`.",
        )
        fun addVariable(
            @In(name = "name") name: String,
            @In(name = "value") value: Double,
        ): Double {
            // A missing entry, or one holding NaN, becomes NaN. So inc or dec on a variable
            // created without a value stays NaN until put sets a number.
            variables[name] = variables.get(name)?.plus(value) ?: Double.NaN
            return variables[name]?.toDouble() ?: Double.NaN
        }

        fun clear(indicatorUuid: UUID, salt: UUID) {
            val prefix = "$indicatorUuid/$salt/"
            // The lock on the map itself is required while walking its key set; removeAll on the
            // keys view also deletes the matching entries from the map.
            synchronized(variables) {
                variables.keys.removeAll { key -> key.startsWith(prefix) }
            }
        }
    }
}
