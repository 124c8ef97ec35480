package com.fenvetro.dxchartpro.indicator.dxscript.patcher.computations

import com.fenvetro.dxsp.ji.Computation
import com.fenvetro.dxsp.ji.RuntimeSeries

/**
 * First parameter in an ifext() call leads to a series of computations.
 * This class contains such a computation series and its condition series (result of the logical expression).
 */
abstract class PatchedConditionalComputation(
    private val condSeries: RuntimeSeries,
    private val condComputations: List<Computation>,
    onComputations: List<Computation>,
    outSeries: RuntimeSeries
) : PatchedComputation(onComputations, outSeries) {
    /**
     * Read by subclasses only after the condition computations have run, which fill it.
     */
    val conditionSeries: RuntimeSeries
        get() = condSeries

    /**
     * These run before the condition series is read; the first one is used to locate the condition
     * region in error messages.
     */
    val conditionalComputations: List<Computation>
        get() = condComputations
}
