package com.fenvetro.dxchartpro.indicator.dxscript.patcher.computations

import com.fenvetro.dxsp.ji.Computation
import com.fenvetro.dxsp.ji.RuntimeSeries

/**
 * Contains body computations.
 * Used to pass body computations to patched computations.
 */
abstract class PatchedComputation(
    private val onComputations: List<Computation>,
    val outSeries: RuntimeSeries
) : Computation {
    /**
     * Exposes the body list passed at construction, so subclasses and fork() see the same order.
     */
    val bodyComputations: List<Computation>
        get() = onComputations
}
