/*
 * Runs a script while-loop. Each pass recomputes the condition's computations and then reads the
 * condition series at index 0. A false value stops the loop; otherwise the body computations run.
 * A time guard ends the loop once more than 3000 ms have passed. fork returns a new loop built
 * from the forked series and each forked computation, all forked with the same context.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxsp.ji.Computation
import com.fenvetro.dxsp.ji.ForkContext
import com.fenvetro.dxsp.ji.RuntimeSeries
import org.slf4j.LoggerFactory

class WhileComputation(
        private val condSeries: RuntimeSeries,
        private val condComputations: List<Computation>,
        private val onComputations: List<Computation>
) : Computation {

    companion object {
        private val log = LoggerFactory.getLogger(javaClass)

        private const val INFINITE_LOOP_PROTECTION_MS = 3000
    }

    override fun compute() {
        var iterations = 0

        val startTime = System.currentTimeMillis()
        while (true) {
            condComputations.forEach { it.compute() }
            if (!condSeries.getValueAsBoolean(0)) break
            onComputations.forEach { it.compute() }

            iterations++

            // elapsed time is checked every 1000 iterations to stop a runaway loop
            if (iterations % 1000 == 0) {
                val duration = System.currentTimeMillis() - startTime
                // The check runs only every 1000 passes, so the loop can overrun 3000 ms by the
                // time of up to 999 further passes.
                if (duration > INFINITE_LOOP_PROTECTION_MS) {
                    log.info("Loop termination due to timeout, iterations passed {}, time passed {} ms",
                            iterations,
                            System.currentTimeMillis() - startTime
                    )

                    break
                }
            }
        }
    }

    override fun fork(ctx: ForkContext): Computation = WhileComputation(
            condSeries.fork(ctx),
            condComputations.map { it.fork(ctx) },
            onComputations.map { it.fork(ctx) }
    )

}
