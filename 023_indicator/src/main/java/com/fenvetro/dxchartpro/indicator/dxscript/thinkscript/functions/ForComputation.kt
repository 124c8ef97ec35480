/*
 * Runs a counted loop inside a script. It reads the from, to and step values once, creates the
 * loop variable, and then, on each pass, sets the variable and calls every body computation in
 * list order. The loop stops when the value moves past the end or a time limit runs out. Fork
 * builds the same loop, bound to a new context with forked inputs and body.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions

import com.fenvetro.dxsp.ji.Computation
import com.fenvetro.dxsp.ji.ForkContext
import com.fenvetro.dxsp.ji.FunContext
import com.fenvetro.dxsp.ji.RuntimeSeries
import kotlin.math.sign
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ForComputation(
    private val funContext: FunContext,
    private val varName: String,
    private val fromValue: RuntimeSeries,
    private val toValue: RuntimeSeries,
    private val stepValue: RuntimeSeries,
    private val onComputations: List<Computation>
) : Computation {

    override fun compute() {
        var iterationsPassed: Int = 0
        val startTime = System.currentTimeMillis()

        // Only index 0 of each series is read, and only before the loop starts, so the bounds stay
        // fixed for the whole run.
        var startValue = fromValue.getValueAsDouble(0)
        val endValue = toValue.getValueAsDouble(0)
        val step = stepValue.getValueAsDouble(0)

        val forVariable = ThinkScriptVariableFunctions.createVariable(funContext, varName)

        // A zero step runs no passes at all, so the value can never get stuck on the same number.
        if (step != 0.0) {
            while (true) {
                // A pass runs while the end is still ahead in the step's direction or is reached
                // exactly. For example, from 1 to 3 with step 1 gives 1, 2 and 3. At 4 the sign of
                // -1 differs from the sign of the step, so the loop returns. With from 1, to 3 and
                // step -1, it runs no passes.
                if (sign(endValue - startValue) == sign(step) || sign(endValue - startValue) == 0.0) {
                    ThinkScriptVariableFunctions.setVariable(forVariable, startValue)
                    onComputations.forEach { it.compute() }
                } else {
                    return
                }

                startValue += step
                // The clock is read only every 1,000 passes. Once more than 3,000 ms have passed,
                // the loop logs and exits early.
                iterationsPassed++
                if (iterationsPassed % CHECK_TIME_EVERY_ITERATIONS == 0 &&
                    System.currentTimeMillis() - startTime > INFINITE_LOOP_PROTECTION_MS
                ) {
                    log.info(
                        "Loop termination due to timeout, iterations passed {}, time passed {} ms",
                        iterationsPassed, System.currentTimeMillis() - startTime
                    )
                    return
                }
            }
        }
    }

    override fun fork(ctx: ForkContext): Computation =
        ForComputation(
            ctx.funContext,
            varName,
            fromValue.fork(ctx),
            toValue.fork(ctx),
            stepValue.fork(ctx),
            onComputations.map { it.fork(ctx) }
        )

    companion object {
        private val log: Logger = LoggerFactory.getLogger(Companion::class.java)
        private const val INFINITE_LOOP_PROTECTION_MS = 3_000
        private const val CHECK_TIME_EVERY_ITERATIONS = 1_000
    }
}
