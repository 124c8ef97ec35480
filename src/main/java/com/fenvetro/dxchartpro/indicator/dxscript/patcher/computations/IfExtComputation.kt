package com.fenvetro.dxchartpro.indicator.dxscript.patcher.computations

import com.fenvetro.dxchartpro.indicator.dxscript.patcher.ScriptPatcherUtils
import com.fenvetro.dxsp.ji.Computation
import com.fenvetro.dxsp.ji.ForkContext
import com.fenvetro.dxsp.ji.RuntimeSeries
import com.fenvetro.dxsp.source.SourceCodeRegion

/**
 * Value of the else index when there is no `else` clause.
 */
const val UNDEFINED_ELSE_INDEX = -1

/**
 * Implementation of the ifext function call that allows `else` clause.
 *
 * @param condSeries        condition expression result in series form
 * @param condComputations  list of functions for the condition expression
 * @param onComputations    list of computations for the operation
 * @param outSeries         computation result series
 * @param elseIndex         index of the else in [onComputations] or [UNDEFINED_ELSE_INDEX] if there is no else
 */
class IfExtComputation(
    condSeries: RuntimeSeries,
    condComputations: List<Computation>,
    onComputations: List<Computation>,
    outSeries: RuntimeSeries,
    val elseIndex: Int
) : PatchedConditionalComputation(condSeries, condComputations, onComputations, outSeries) {

    /**
     * Body elements before elseIndex form the then-branch and those after it the else-branch; the
     * element at elseIndex itself never runs.
     */
    override fun compute() {
        assert(elseIndex == UNDEFINED_ELSE_INDEX || elseIndex >= 0)

        // Condition computations must run first so the condition series holds the current value
        // before it is read.
        for (fun_ in conditionalComputations)
            fun_.compute()

        val isConditionTrue = conditionSeries.getValueAsBoolean(0)
        val size = bodyComputations.size

        // Without an else the whole body is the then-branch; e.g. size 5 with elseIndex 2 runs
        // 0..1 when true and 3..4 when false.
        if (isConditionTrue) {
            executeBody(0, if (elseIndex == UNDEFINED_ELSE_INDEX) size else elseIndex)
        } else if (elseIndex != UNDEFINED_ELSE_INDEX) {
            // execute else body
            executeBody(elseIndex + 1, size)
        }
    }

    /**
     * Runs body computations from startIndex up to but not including endIndex.
     */
    private fun executeBody(startIndex: Int, endIndex: Int) {
        var index = startIndex
        try {
            while (index < endIndex) {
                bodyComputations[index].compute()
                ++index
            }
        } catch (e: Exception) {
            // Region lookups are guarded so a failure while building the message, such as an empty
            // condition list, cannot hide the original exception.
            throw Exception("Error in ifext computation body at computation with index $index (condition region " +
                    "${try { ScriptPatcherUtils.getResultSeriesRegion(conditionalComputations[0]) } catch (e: Exception) { SourceCodeRegion.ofUnknown() }}, " +
                    "operation region ${try { ScriptPatcherUtils.getResultSeriesRegion(bodyComputations[index]) } catch (e: Exception) { SourceCodeRegion.ofUnknown() }})" +
                    "", e)
        }
    }

    /**
     * elseIndex is copied as is, so the fork must keep the body list order and length unchanged.
     */
    override fun fork(ctx: ForkContext): Computation {
        return IfExtComputation(
            conditionSeries.fork(ctx),
            conditionalComputations.map { it.fork(ctx) },
            bodyComputations.map { it.fork(ctx) },
            outSeries.fork(ctx),
            elseIndex
        )
    }
}
