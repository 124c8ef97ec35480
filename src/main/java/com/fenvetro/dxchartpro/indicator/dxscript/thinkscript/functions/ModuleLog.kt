/*
 * Supplies the log script functions: info writes the text to the SLF4J logger, while warn and
 * error store one message per code in the environment's states map, and their clear functions
 * remove it. Every function returns 0.0, so scripts always get a numeric result.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxchartpro.indicator.api.ExecutionStateCode
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment
import com.fenvetro.dxsp.ji.Ctx
import com.fenvetro.dxsp.ji.Fun
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.ji.In
import com.fenvetro.dxsp.type.FunKind
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import kotlin.jvm.JvmStatic

internal class ModuleLog private constructor() {

    companion object {
        private val log: Logger = LoggerFactory.getLogger(ModuleLog::class.java)
        private const val MODULE_NAME = "log"

        @JvmStatic
        @Fun(module = MODULE_NAME, kind = FunKind.LIGHT, name = "info", doc = "Prints a message.")
        fun infoLog(@In(name = "message") text: String): Double {
            // The fixed "{}" pattern passes the text as an argument, so braces inside the message
            // are not read as placeholders.
            log.info("{}", text)
            return 0.0
        }

        /**
         * A new warning replaces the previous one, because the map holds one value per code; when
         * the env is not a DxScriptEnvironment, nothing is stored.
         */
        @JvmStatic
        @Fun(module = MODULE_NAME, kind = FunKind.LIGHT, name = "warn", doc = "Saves a warning in the script state.")
        fun warningLog(@Ctx context: FunContext, @In(name = "message") text: String): Double {
            (context.env as? DxScriptEnvironment)?.states?.put(ExecutionStateCode.CUSTOM_WARNING, text)
            return 0.0
        }

        /**
         * Removing a warning that is not there leaves the map unchanged.
         */
        @JvmStatic
        @Fun(module = MODULE_NAME, kind = FunKind.LIGHT, name = "clear_warn", doc = "Clears custom warning from the script.")
        fun warningClear(@Ctx context: FunContext): Double {
            (context.env as? DxScriptEnvironment)?.states?.remove(ExecutionStateCode.CUSTOM_WARNING)
            return 0.0
        }

        /**
         * Follows the same storage rule as warnings but under CUSTOM_ERROR, so warning and error
         * messages are kept and cleared independently.
         */
        @JvmStatic
        @Fun(module = MODULE_NAME, kind = FunKind.LIGHT, name = "error", doc = "Saves an error in the script state.")
        fun errorLog(@Ctx context: FunContext, @In(name = "message") text: String): Double {
            (context.env as? DxScriptEnvironment)?.states?.put(ExecutionStateCode.CUSTOM_ERROR, text)
            return 0.0
        }

        @JvmStatic
        @Fun(module = MODULE_NAME, kind = FunKind.LIGHT, name = "clear_error", doc = "Clears custom error from the script.")
        fun errorClear(@Ctx context: FunContext): Double {
            (context.env as? DxScriptEnvironment)?.states?.remove(ExecutionStateCode.CUSTOM_ERROR)
            return 0.0
        }
    }
}
