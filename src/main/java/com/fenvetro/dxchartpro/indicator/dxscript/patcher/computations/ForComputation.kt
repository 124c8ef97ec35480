/*
 * Runs a script for loop. The bounds and step are read once from the current value of their
 * series, and the loop variable is stored as a module variable before each pass, after which the
 * body computations run in order. The end bound is inclusive, and the loop aborts with
 * ForTimeoutException once it has run for more than 3000 ms. fork builds a copy over forked series
 * and a forked body.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.patcher.computations

import com.fenvetro.dxchartpro.indicator.dxscript.patcher.ScriptPatcherUtils
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleVar
import com.fenvetro.dxsp.ji.Computation
import com.fenvetro.dxsp.ji.ForkContext
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.ji.RuntimeSeries
import org.slf4j.LoggerFactory

class ForComputation(
    private val funContext: FunContext,
    private val varName: String,
    private val fromValue: RuntimeSeries,
    private val toValue: RuntimeSeries,
    private val stepValue: RuntimeSeries,
    onComputations: List<Computation>,
    outSeries: RuntimeSeries
) : PatchedComputation(onComputations, outSeries) {
    override fun compute() {
        var iters = 0
        val startTime = System.currentTimeMillis()
        var loopValue = fromValue.getValueAsDouble(0)
        val endValue = toValue.getValueAsDouble(0)
        // This local shadows the step series property for the rest of compute.
        val stepValue = stepValue.getValueAsDouble(0)
        val fullVarName = ModuleVar.createVariable(varName)
        // The output holds the variable's full name even when the body never runs.
        outSeries.setCurrentValue(fullVarName)
        // A zero step or an empty body runs no iteration at all.
        if (stepValue != 0.0 && bodyComputations.isNotEmpty()) {
            while (true) {
                // The loop continues while the distance to the end has the step's sign or is zero.
                // From 1 to 3 step 1 it runs 1, 2 and 3, then stops at 4. From 3 to 1 step 1 it
                // runs nothing, and a NaN bound or step stops it at once.
                if (!(Math.signum(endValue - loopValue) == Math.signum(stepValue) || Math.signum(endValue - loopValue) == 0.0)) break
                ModuleVar.setVariable(funContext, fullVarName, loopValue)
                var index = 0
                try {
                    for (computation in bodyComputations) {
                        computation.compute()
                        ++index
                    }
                } catch (e: Exception) {
                    // index points at the failing body computation, because it is incremented only
                    // after a computation completes.
                    throw Exception("Error in for body at computation with index $index (for region " +
                            "${ScriptPatcherUtils.getResultSeriesRegion(this)}, operation region " +
                            "${ScriptPatcherUtils.getResultSeriesRegion(bodyComputations[index])})", e)
                }
                loopValue += stepValue
                ++iters
                // elapsed time is checked every 1000 iterations to stop runaway loops
                if (iters % 1000 == 0 && System.currentTimeMillis() - startTime > INFINITE_LOOP_PROTECTION_MS) {
                    log.info(
                        "Loop termination due to timeout, iterations passed {}, time passed {} ms",
                        iters,
                        System.currentTimeMillis() - startTime
                    )
                    // This is thrown outside the body's try block, so it reaches the caller
                    // without being wrapped.
                    throw ForTimeoutException(
                        "For loop terminated due to timeout " +
                                "(region ${ScriptPatcherUtils.getResultSeriesRegion(this)})."
                    )
                }
            }
        }
    }

    override fun fork(ctx: ForkContext): Computation {
        return ForComputation(
            ctx.funContext,
            varName,
            fromValue.fork(ctx),
            toValue.fork(ctx),
            stepValue.fork(ctx),
            bodyComputations.map { it.fork(ctx) },
            outSeries.fork(ctx)
        )
    }

    companion object {
        private val log = LoggerFactory.getLogger(javaClass)
        private const val INFINITE_LOOP_PROTECTION_MS = 3000
    }
}
