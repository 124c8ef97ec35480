package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript

import com.fenvetro.dxsp.ji.Computation
import com.fenvetro.dxsp.ji.ForkContext

/**
 * Runs several computations in order; forking forks each of them
 */
data class CompositeComputation(
    val computations: List<Computation>
) : Computation {

    override fun compute() {
        computations.forEach {
            it.compute()
        }
    }

    /**
     * Forking builds a new composite from each child's fork, in the same order, so the copy runs
     * its steps in the original sequence.
     */
    override fun fork(ctx: ForkContext): Computation =
        CompositeComputation(computations.map { it.fork(ctx) })

}
