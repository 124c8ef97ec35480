/*
 * Runs a conditional block. Every condition computation runs first, and then condSeries is read at
 * offset 0. The body computations run in order only when that value is true. A failing body
 * computation is rethrown with its index and source regions attached. fork copies every series and
 * computation into the target context.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxchartpro.indicator.dxscript.loader.ScriptPatcher
import com.fenvetro.dxsp.ji.Computation
import com.fenvetro.dxsp.ji.ForkContext
import com.fenvetro.dxsp.ji.RuntimeSeries
import com.fenvetro.dxsp.source.SourceCodeRegion

class IfExtComputation(
    private val condSeries: RuntimeSeries,
    private val condComputations: List<Computation>,
    private val onComputations: List<Computation>,
    val outSeries: RuntimeSeries
) : Computation {

    override fun compute() {
        //first - evaluate the condition
        condComputations.forEach { it.compute() }
        //check the condition. if true - execute
        if (!condSeries.getValueAsBoolean(0)) return
        // Counts body computations that finished, so the error names the failing index.
        var i = 0
        for (computation in onComputations) {
            try {
                computation.compute()
                i++
            } catch (e: Exception) {
                val condResultRegion = ScriptPatcher.getResultSeriesRegion(condComputations[0])
                // If the failing computation's region cannot be resolved, an unknown region is
                // used, so the original error is still reported.
                val funResultRegion = try {
                    ScriptPatcher.getResultSeriesRegion(computation)
                } catch(e: Exception) {
                    SourceCodeRegion.ofUnknown()
                }
                throw Exception("Error in ifext computation body at computation with index $i (condition region $condResultRegion, operation region $funResultRegion)", e)
            }
        }

    }

    override fun fork(ctx: ForkContext): Computation {
        return IfExtComputation(
            condSeries.fork(ctx),
            condComputations.map { it.fork(ctx) },
            onComputations.map { it.fork(ctx) },
            outSeries.fork(ctx)
        )
    }
}
