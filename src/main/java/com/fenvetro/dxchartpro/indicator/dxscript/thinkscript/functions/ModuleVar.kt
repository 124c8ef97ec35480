/*
 * Script functions in the "var" module keep named double values in the data map of the call's
 * environment, which each function reaches by casting context.env to DxScriptEnvironment. Keys are
 * built as prefix/name: "var/" for named variables and "shortvar/" plus a random UUID for
 * anonymous ones. The create and put functions write a value and then check the map size, throwing
 * once it passes the threshold. The add, inc and dec functions change only existing keys, get and
 * delete read or remove a key, and clearShortLifeData drops every anonymous variable.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxsp.ji.Ctx
import com.fenvetro.dxsp.ji.Fun
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.ji.In
import com.fenvetro.dxsp.type.FunKind
import java.util.UUID

class ModuleVar {

    companion object {
        private const val MODULE_NAME = "var"
        private const val SHORTVAR_PREFIX = "shortvar"
        /**
         * Counts every entry in env.data, not just this module's keys; because the check is
         * strictly greater-than, 100 entries pass and the 101st throws.
         */
        private const val VARIABLES_COUNT_THRESHOLD = 100

        /**
         * Registers variable with the passed `name`.
         */
        @JvmStatic
        @Fun(
            name = "create",
            module = MODULE_NAME,
            kind = FunKind.LIGHT,
            doc = "Registers variable with the passed `name`."
        )
        /**
         * Only builds the key and stores nothing, so get on it returns NaN until a value is put;
         * for example, "x" gives "var/x", and the same name always maps to the same key.
         */
        fun createVariable(@In(name = "name") name: String): String = createName(MODULE_NAME, name)

        /**
         * Creates variable with random name.
         */
        @JvmStatic
        @Fun(name = "create", module = MODULE_NAME, kind = FunKind.LIGHT, doc = "Creates variable with random name.")
        fun createVariable(): String = UUID.randomUUID().toString().let { createName(SHORTVAR_PREFIX, it) }

        /**
         * Creates variable with unique name using passed internal `name` and with the initial value.
         */
        @JvmStatic
        @Fun(
            name = "create",
            module = MODULE_NAME,
            kind = FunKind.LIGHT,
            doc = "Creates variable with unique name using passed internal `name` and with the initial value."
        )
        /**
         * Reusing a name overwrites the earlier value, because "var/x" is the same key each time.
         */
        fun createVariable(
            @Ctx context: FunContext,
            @In(name = "name") name: String,
            @In(name = "value") value: Double
        ): String {
            val internalName = createVariable(name)
            val env = context.env as DxScriptEnvironment
            env.data[internalName] = value
            // The entry is written before this check, so it is still in the map when the exception
            // propagates.
            checkVariablesCount(env)
            return internalName
        }

        /**
         * Creates variable with random name and with the passed initial value.
         */
        @JvmStatic
        @Fun(
            name = "create",
            module = MODULE_NAME,
            kind = FunKind.LIGHT,
            doc = "Creates variable with random name and with the passed initial value."
        )
        /**
         * The "shortvar/<uuid>" key makes this variable one that clearShortLifeData removes.
         */
        fun createVariable(@Ctx context: FunContext, @In(name = "value") value: Double): String {
            val internalName = createVariable()
            val env = context.env as DxScriptEnvironment
            env.data[internalName] = value
            checkVariablesCount(env)
            return internalName
        }

        /**
         * Updates variable with name `name` value.
         */
        @JvmStatic
        @Fun(name = "put", module = MODULE_NAME, kind = FunKind.LIGHT, doc = "Updates variable with name `name` value.")
        fun setVariable(
            @Ctx context: FunContext,
            @In(name = "name") name: String,
            @In(name = "value") value: Double
        ): Double {
            val env = context.env as DxScriptEnvironment
            // The name is used as given, with no "var/" prefix added, so callers pass the string
            // returned by create; unlike add, put also inserts keys that are missing.
            env.data[name] = value
            checkVariablesCount(env)
            return value
        }

        private fun checkVariablesCount(env: DxScriptEnvironment) {
            if (env.data.size > VARIABLES_COUNT_THRESHOLD) {
                throw TooManyVariablesException("Script creates too many variables.")
            }
        }

        /**
         * Increments variable with name `name`.
         * @return variable value after increment.
         */
        @JvmStatic
        @Fun(name = "inc", module = MODULE_NAME, kind = FunKind.LIGHT, doc = "Increments variable with name `name`.")
        fun incVariable(@Ctx context: FunContext, @In(name = "name") name: String): Double {
            // Goes through addVariable, so an unknown name returns NaN and adds no entry.
            return addVariable(context, name, 1.0)
        }

        /**
         * Decrements variable with name `name`.
         * @return variable value after decrement.
         */
        @JvmStatic
        @Fun(name = "dec", module = MODULE_NAME, kind = FunKind.LIGHT, doc = "Decrements variable with name `name`.")
        fun decVariable(@Ctx context: FunContext, @In(name = "name") name: String): Double {
            return addVariable(context, name, -1.0)
        }

        /**
         * Returns variable with name `name` value.
         */
        @JvmStatic
        @Fun(name = "get", module = MODULE_NAME, kind = FunKind.LIGHT, doc = "Returns variable with name `name` value.")
        fun getVariable(@Ctx context: FunContext, @In(name = "name") name: String): Double {
            val env = context.env as DxScriptEnvironment
            // A missing key and a stored NaN both return NaN.
            return env.data[name] ?: Double.NaN
        }

        /**
         * Destroys variable with name `name`.
         */
        @JvmStatic
        @Fun(name = "delete", module = MODULE_NAME, kind = FunKind.LIGHT, doc = "Destroys variable with name `name`.")
        fun deleteVariable(@Ctx context: FunContext, @In(name = "name") name: String): Double {
            val env = context.env as DxScriptEnvironment
            // Returns the removed value, or NaN if the key was absent; removing an entry makes
            // room under the threshold.
            return env.data.remove(name) ?: Double.NaN
        }

        /**
         * Adds a value to a variable with name `name`.
         */
        @JvmStatic
        @Fun(name = "add", module = MODULE_NAME, kind = FunKind.LIGHT, doc = "Adds a value to a variable with name `name`.")
        fun addVariable(
            @Ctx context: FunContext,
            @In(name = "name") name: String,
            @In(name = "value") value: Double
        ): Double {
            val env = context.env as DxScriptEnvironment
            val data = env.data
            // Unknown variables are left untouched
            val newValue = data[name]?.plus(value) ?: return Double.NaN
            // For example, "var/x" holding 2.0 plus a value of 3.0 stores and returns 5.0; no
            // count check is needed here because no key is added.
            data[name] = newValue
            return newValue
        }

        /**
         * Matches on the "shortvar" prefix, so "var/" keys stay, but any key passed to put that
         * starts with "shortvar" is removed too; returns true if anything was removed.
         */
        fun clearShortLifeData(env: DxScriptEnvironment): Boolean {
            return env.data.keys.removeAll { it.startsWith(SHORTVAR_PREFIX) }
        }

        /**
         * A slash joins the prefix and name, so "var" and "x" give "var/x".
         */
        private fun createName(prefix: String, name: String) = "$prefix/$name"
    }
}
