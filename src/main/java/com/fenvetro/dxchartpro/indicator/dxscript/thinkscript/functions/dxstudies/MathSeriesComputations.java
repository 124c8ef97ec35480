/*
 * Supplies a script-callable EMA study over a series. On each tick compute() writes NaN until
 * enough bars exist. It then seeds the output with a simple average of the last n inputs, and
 * afterwards updates from the previous output value. fork() builds a separate copy that carries
 * over the derived settings and forks both series.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.dxstudies;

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
    public static final String MODULE_NAME = "dxstudies.math";

    private MathSeriesComputations() {
    }

    @Fun(module = MODULE_NAME,
        name = "dxStudiesEma",
        doc = "Returns EMA value in `x` series for the last `n` values.")
    public static final class ExpAverage implements Computation {
        //args
        @In(name = "x", size = "n")
        public RuntimeSeries x;
        @ConstIn(name = "n")
        public double n;
        @ConstIn(name = "offset")
        public double offset;
        @DefaultOut
        public RuntimeSeries out;

        @Ctx
        public FunContext funCtx;

        //internals
        private int depth;
        private double smoothingFactor;
        private int id;

        @PostConstruct
        public void init() {
            // Keeping two output slots lets compute read one previous output value as its prior
            // EMA.
            out.ensureSize(2);
            // Truncation means an n of 9.7 gives a depth of 9. With depth 9 the factor is 2 / 10 =
            // 0.2, so each new input moves the average a fifth of the way toward it.
            depth = (int) n;
            smoothingFactor = 2d / (depth + 1);
            id = (int) (Math.random() * Integer.MAX_VALUE);
        }

        @Override
        public void compute() {
            int currentTick = funCtx.getCurrentTick();
            // Ticks before depth - 1 + offset, and any depth below 1, give NaN. With depth 3 and
            // offset 0, ticks 0 and 1 are NaN and tick 2 is the first value.
            if (currentTick < depth - 1 + offset || depth < 1) {
                out.setCurrentValueAsDouble(Double.NaN);
                return;
            }

            // A non-finite previous output, as after the NaN warm-up, selects the seed branch. The
            // first real value is then the mean of x at offsets depth - 1 down to 0.
            double prevEma = out.getValueAsDouble(1);
            if (Double.isFinite(prevEma)) {
                double currentX = x.getValueAsDouble(0);
                out.setCurrentValueAsDouble(expMovAvg(currentX, prevEma));
            } else {
                double sum = 0d;
                for (int i = depth - 1; i >= 0; i--) {
                    sum += x.getValueAsDouble(i);
                }
                out.setCurrentValueAsDouble(sum / (double) depth);
            }
        }

        @Override
        public Computation fork(ForkContext ctx) {
            ExpAverage c = new ExpAverage();
            c.x = x.fork(ctx);
            c.n = n;
            c.offset = offset;
            c.depth = depth;
            c.smoothingFactor = smoothingFactor;
            c.out = out.fork(ctx);
            c.funCtx = ctx.getFunContext();
            return c;
        }

        private double expMovAvg(double x, double prevEma) {
            return prevEma + smoothingFactor * (x - prevEma);
        }
    }
}
