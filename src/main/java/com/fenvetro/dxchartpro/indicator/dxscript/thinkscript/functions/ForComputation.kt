/*
 * Runs a script for-loop over a numeric loop variable. From, to and step are read once at offset
 * 0, and the variable name is published in outSeries. Each pass stores the current value through
 * ModuleVar and then runs the body computations in order. The loop ends when the remaining
 * distance and the step point opposite ways, or when the time guard trips.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxchartpro.indicator.dxscript.loader.ScriptPatcher
import com.fenvetro.dxsp.ji.Computation
import com.fenvetro.dxsp.ji.ForkContext
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.ji.RuntimeSeries
import org.slf4j.LoggerFactory

/**
 * A special computation implementation to handle the for loop.
 * It maintains the list of computations for body of the for loop
 * and evaluates it in the loop body.
 */
class ForComputation(
    private val funContext: FunContext,
    private val varName: String,
    private val fromValue: RuntimeSeries,
    private val toValue: RuntimeSeries,
    private val stepValue: RuntimeSeries,
    private val onComputations: List<Computation>,
    val outSeries: RuntimeSeries
) : Computation {

    companion object {
        private val log = LoggerFactory.getLogger(javaClass)
        // The maximum time allowed to execute computation
        private const val INFINITE_LOOP_PROTECTION_MS = 3000
    }

    @Suppress("ConvertTwoComparisonsToRangeCheck")
    override fun compute() {
        // Counts completed passes, so the timeout check can run every 1000th pass.
        var endlessIterations = 0
        val startTime = System.currentTimeMillis()
        // Advanced by the step after each pass. Floating-point steps accumulate rounding error
        // across passes.
        var fromValueDouble = fromValue.getValueAsDouble(0)
        val toValueDouble = toValue.getValueAsDouble(0)
        val stepValueDouble = stepValue.getValueAsDouble(0)

        // Written before the step and body checks, so even a loop that runs zero times exposes its
        // variable name.
        val fullVarName = ModuleVar.createVariable(varName)
        outSeries.setCurrentValue(fullVarName)

        // A zero step would never move toward the bound, so the loop variable is not set at all.
        if (stepValueDouble == 0.0) return

        if (onComputations.isEmpty()) return

        while (true) {
            // For from 1, to 3, step 1, the loop runs with 1, 2 and 3. At 3 the sign of the
            // distance is 0, so "to" is inclusive, and at 4 the signs differ. A NaN bound stops
            // the loop before the first pass.
            if (
                kotlin.math.sign(toValueDouble - fromValueDouble) != kotlin.math.sign(stepValueDouble) &&
                kotlin.math.sign(toValueDouble - fromValueDouble) != 0.0
            ) break

            ModuleVar.setVariable(funContext, fullVarName, fromValueDouble)


            // Counts body computations that finished in this pass, so the error message names the
            // index of the failing one.
            var i = 0
            for (computation in onComputations) {
                try {
                    computation.compute()
                    i++
                } catch (e: Exception) {
                    val thisResultRegion = ScriptPatcher.getResultSeriesRegion(this)
                    val funResultRegion = ScriptPatcher.getResultSeriesRegion(computation)
                    throw Exception("Error in for body at computation with index $i (for region $thisResultRegion, operation region $funResultRegion)", e)
                }
            }

            fromValueDouble += stepValueDouble

            // The clock is read only on every 1000th pass. Work done before the timeout stays
            // applied and is not rolled back.
            if (++endlessIterations % 1000 == 0 &&
                System.currentTimeMillis() - startTime > INFINITE_LOOP_PROTECTION_MS
            ) {
                log.info(
                    "Loop termination due to timeout, iterations passed {}, time passed {} ms",
                    endlessIterations, System.currentTimeMillis() - startTime
                )
                break
            }
        }
    }

    /**
     * Series and body computations are forked, while funContext and varName are shared with the
     * original.
     */
    override fun fork(ctx: ForkContext): Computation {
        return ForComputation(
            funContext,
            varName,
            fromValue.fork(ctx),
            toValue.fork(ctx),
            stepValue.fork(ctx),
            onComputations.map { it.fork(ctx) },
            outSeries.fork(ctx)
        )
    }
}
