/*
 * Computes an exponential moving average of an input series for a script runtime, one output value
 * per tick. The period n is read once in init(), which fixes an integer depth and a smoothing
 * factor of 2/(depth+1). compute() reuses the previous output whenever it is finite; otherwise it
 * rebuilds a seed from the most recent run of finite inputs. fork() produces an independent copy
 * that carries the same derived settings.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions;

import com.fenvetro.dxsp.ji.Computation;
import com.fenvetro.dxsp.ji.ConstIn;
import com.fenvetro.dxsp.ji.Ctx;
import com.fenvetro.dxsp.ji.DefaultOut;
import com.fenvetro.dxsp.ji.ForkContext;
import com.fenvetro.dxsp.ji.Fun;
import com.fenvetro.dxsp.ji.FunContext;
import com.fenvetro.dxsp.ji.In;
import com.fenvetro.dxsp.ji.RuntimeSeries;

import javax.annotation.PostConstruct;

public class MathSeriesComputations {
    public static final String MODULE_NAME = "dxcp.math";

    @Fun(
            module = MODULE_NAME,
            name = "ExpAverage",
            doc = "Returns EMA value in `x` series for the last `n` values."
    )
    public static final class ExpAverage implements Computation {
        @Ctx
        public FunContext funCtx;

        @In(name = "x")
        public RuntimeSeries x;

        @ConstIn(name = "n")
        public double n;

        @DefaultOut
        public RuntimeSeries out;

        private int depth;
        private double smoothingFactor;

        @PostConstruct
        public void init() {
            // Keeps at least two output values so compute() can read the previous result at offset
            // 1.
            out.ensureSize(2);
            // The cast truncates n, so n = 9.7 gives depth 9 and a factor of 2/10 = 0.2; a depth
            // below 1 makes compute() emit NaN on every tick.
            depth = (int) n;
            smoothingFactor = 2d / (depth + 1);
        }

        @Override
        public void compute() {
            int tick = funCtx.getCurrentTick();
            if (tick == 0 || depth < 1) {
                out.setCurrentValueAsDouble(Double.NaN);
                return;
            }

            // Check if we can use the previous value
            double prev = out.getValueAsDouble(1);
            // Normal path: the new value is factor*x + (1-factor)*prev, so a factor of 0.2 with x
            // = 10 and prev = 5 gives 6.
            if (Double.isFinite(prev)) {
                out.setCurrentValueAsDouble(expMovAvg(x.getValueAsDouble(0), prev));
                return;
            }

            double testValue = Double.NaN;
            int nonNanOffset;
            // Counts how many consecutive finite inputs end at the current tick, looking back at
            // most depth values and never before tick 0; testValue keeps the last value read.
            for (nonNanOffset = 0; nonNanOffset < depth; nonNanOffset++) {
                int index = tick - nonNanOffset;
                if (index < 0) {
                    break;
                }

                testValue = x.getValueAsDouble(nonNanOffset);
                if (!Double.isFinite(testValue)) {
                    break;
                }
            }

            // A count of 0 means the current input is not finite, and it is copied to the output
            // as is.
            if (nonNanOffset == depth && !Double.isFinite(testValue) || nonNanOffset == 0) {
                out.setCurrentValueAsDouble(x.getValueAsDouble(0));
            } else {
                double prevValue = Double.NaN;
                // The oldest finite input in the run seeds the average and the newer ones are
                // folded in; with depth 3 (factor 0.5) and inputs 2, 4, 6 the value goes 2, then
                // 3, then 4.5.
                for (int i = nonNanOffset - 1; i >= 0; i--) {
                    double value = x.getValueAsDouble(i);
                    prevValue = Double.isFinite(value) && Double.isFinite(prevValue) ? expMovAvg(value, prevValue) : value;
                }
                out.setCurrentValueAsDouble(prevValue);
            }
        }

        @Override
        public Computation fork(ForkContext ctx) {
            // The copy gets its own forked series and context, so state is not shared with the
            // original; init() is not called on it, so depth and smoothingFactor are copied.
            ExpAverage c = new ExpAverage();
            c.x = x.fork(ctx);
            c.n = n;
            c.depth = depth;
            c.smoothingFactor = smoothingFactor;
            c.out = out.fork(ctx);
            c.funCtx = ctx.getFunContext();

            return c;
        }

        private double expMovAvg(double current, double prev) {
            return smoothingFactor * current + (1d - smoothingFactor) * prev;
        }
    }

    private MathSeriesComputations() {
    }
}
