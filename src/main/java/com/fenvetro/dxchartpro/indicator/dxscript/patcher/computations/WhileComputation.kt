/*
 * Runs a script while loop: each pass recomputes the condition computations, reads the condition
 * series at offset 0 and stops once it is false, otherwise running the body. If the condition is
 * false on the first pass, the body never runs. A wall-clock guard aborts long loops with
 * WhileTimeoutException. fork builds an independent copy from forked parts.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.patcher.computations

import com.fenvetro.dxchartpro.indicator.dxscript.patcher.ScriptPatcherUtils
import com.fenvetro.dxsp.ji.Computation
import com.fenvetro.dxsp.ji.ForkContext
import com.fenvetro.dxsp.ji.RuntimeSeries
import org.slf4j.LoggerFactory

/**
 * While loop.
 */
class WhileComputation(
    condSeries: RuntimeSeries,
    condComputations: List<Computation>,
    onComputations: List<Computation>,
    outSeries: RuntimeSeries
) : PatchedConditionalComputation(condSeries, condComputations, onComputations, outSeries) {

    override fun compute() {
        var idx = 0
        val startTime = System.currentTimeMillis()
        while (true) {
            // Recompute the condition first so the series holds this pass's value before it is
            // read.
            conditionalComputations.forEach { it.compute() }
            if (!conditionSeries.getValueAsBoolean(0)) {
                break
            }
            bodyComputations.forEach { it.compute() }
            idx++
            if (idx % 1000 == 0 && System.currentTimeMillis() - startTime > INFINITE_LOOP_PROTECTION_MS) {
                log.info("Loop termination due to timeout, iterations passed {}, time passed {} ms", idx, (System.currentTimeMillis() - startTime))
                val region = ScriptPatcherUtils.getResultSeriesRegion(this)
                throw WhileTimeoutException("While loop terminated due to timeout (region $region).")
            }
        }
    }

    override fun fork(ctx: ForkContext): Computation {
        val forkedConditionSeries = conditionSeries.fork(ctx)
        val forkedConditionComputation = conditionalComputations.map { it.fork(ctx) }
        val forkedBodyComputations = bodyComputations.map { it.fork(ctx) }
        val forkedOutSeries = outSeries.fork(ctx)
        // Arguments are forked and passed in constructor order: condition series, condition
        // computations, body, output series.
        return WhileComputation(forkedConditionSeries, forkedConditionComputation, forkedBodyComputations, forkedOutSeries)
    }

    companion object {
        private val log = LoggerFactory.getLogger(javaClass)
        private const val INFINITE_LOOP_PROTECTION_MS = 3000
    }
}
