/*
 * Runs a while loop over runtime series. Each pass runs the condition computations, reads the
 * condition value, and runs the body computations only while it is true. fork builds a new
 * instance from forked copies of every series and computation, all forked with one ForkContext.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxsp.ji.Computation
import com.fenvetro.dxsp.ji.ForkContext
import com.fenvetro.dxsp.ji.RuntimeSeries
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class WhileComputation(
    private val condSeries: RuntimeSeries,
    private val condComputations: List<Computation>,
    private val onComputations: List<Computation>,
    val outSeries: RuntimeSeries
) : Computation {
    override fun compute() {
        var iteration = 0
        val startTime = System.currentTimeMillis()
        while (true) {
            condComputations.forEach { it.compute() }

            // Index 0 is read only after the condition computations have run, so each check uses a
            // value from the current pass; false ends compute.
            if (!condSeries.getValueAsBoolean(0))
                return

            onComputations.forEach { it.compute() }

            iteration++
            // Infinite loop protection
            if (iteration % 1000 == 0 &&
                System.currentTimeMillis() - startTime > INFINITE_LOOP_PROTECTION_MS) {
                log.info("Loop termination due to timeout, iterations passed {}, time passed {} ms", iteration, (System.currentTimeMillis() - startTime))
                return
            }
        }
    }

    override fun fork(ctx: ForkContext): Computation {
        val forkedSeries = condSeries.fork(ctx)
        val forkedCond = condComputations.map { it.fork(ctx) }
        val forkedOn = onComputations.map { it.fork(ctx) }
        val forkedOut = outSeries.fork(ctx)
        return WhileComputation(forkedSeries, forkedCond, forkedOn, forkedOut)
    }

    companion object {
        private val log: Logger = LoggerFactory.getLogger(javaClass)
        /**
         * Elapsed-time limit, in milliseconds.
         */
        private const val INFINITE_LOOP_PROTECTION_MS = 3000
    }
}
