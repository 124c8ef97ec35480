/*
 * Registers one light script function, log.info, which writes its message through an SLF4J logger
 * at info level.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxsp.ji.Fun
import com.fenvetro.dxsp.ji.In
import com.fenvetro.dxsp.type.FunKind
import org.slf4j.LoggerFactory

class ModuleLog {
    companion object {
        private val log = LoggerFactory.getLogger(ModuleLog::class.java)

        private const val MODULE_NAME = "log"

        @JvmStatic
        @Fun(
            name = "info",
            module = MODULE_NAME,
            kind = FunKind.LIGHT,
            doc = "Prints a message."
        )
        /**
         * The message is passed as a "{}" argument, so braces inside it are not read as
         * placeholders. The constant 0.0 gives the call a numeric result.
         */
        fun doLog(@In(name = "message") text: String): Double {
            log.info("{}", text)
            return 0.0
        }
    }
}
