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

/**
 * Series computations of the "dxcp.math" module.
 */
public class MathSeriesComputations {

    public static final String MODULE_NAME = "dxcp.math";

    /**
     * Returns Exponential Moving Average (EMA)
     * EMA value in `x` series representation for the last `n` values
     */
    @Fun(module = MODULE_NAME, name = "ExpAverage", doc = "Returns EMA value in `x` series for the last `n` values.")
    public final static class ExpAverage implements Computation {
        //Function context
        @Ctx
        public FunContext funCtx;

        //Input parameters of the function
        @In(name = "x")
        public RuntimeSeries x;

        @ConstIn(name = "n")
        public double n;

        /**
         * Output parameter of the function
         */
        @DefaultOut
        public RuntimeSeries out;

        private int depth;
        private double smoothingFactor;

        /**
         * Preparation before execution
         */
        @PostConstruct
        public void init() {
            // Keeps at least the current and previous values, so reading index 1 in compute()
            // stays within the series.
            out.ensureSize(2);
            // A fractional n is truncated toward zero, e.g. 9.7 gives a depth of 9.
            depth = (int) n;
            // The standard EMA weight 2/(n+1), e.g. n = 9 gives 0.2; a depth below 1 is caught in
            // compute() and yields NaN.
            smoothingFactor = 2.0 / (depth + 1);
        }

        /**
         * Run computation
         */
        @Override
        public void compute() {
            int curTick = funCtx.getCurrentTick();

            // The first tick has no previous output to build on, and a depth below 1 has no
            // meaning, so both produce NaN.
            if (curTick == 0 || depth < 1) {
                out.setCurrentValueAsDouble(Double.NaN);
                return;
            }

            // Index 1 is the output from the previous tick; it is NaN until a finite EMA has been
            // written.
            double prevExpAverageValue = out.getValueAsDouble(1);

            //Note that previous value is NaN when being used for the first time.
            if (Double.isFinite(prevExpAverageValue)) {
                out.setCurrentValueAsDouble(expMovAvg(x.getValueAsDouble(0), prevExpAverageValue));
                return;
            }

            //Previous value is NaN: count the finite values in `x` series (at most `n`)
            //going back from the current tick, then compute EMA over them starting from the oldest one.
            int lastNonNanIndex = 0;
            double testY = Double.NaN;

            // Counts up to depth consecutive finite x values going back from the current tick,
            // stopping at the first tick or at the first NaN.
            while (lastNonNanIndex < depth) {
                int testIndex = curTick - lastNonNanIndex;
                //if testIndex <= 0 then exit loop
                if (testIndex <= 0) {
                    break;
                }

                testY = x.getValueAsDouble(lastNonNanIndex);
                //if testY is NaN then exit loop
                if (!Double.isFinite(testY)) {
                    break;
                }
                lastNonNanIndex++;
            }

            // Falls back to the raw current x when there are no finite values, or when depth
            // finite values were found and the scan never reached a non-finite one.
            if ((lastNonNanIndex == depth && !Double.isFinite(testY)) || lastNonNanIndex == 0) {
                out.setCurrentValueAsDouble(x.getValueAsDouble(0));
            } else {
                double tmpMyp = Double.NaN;
                // Seeds with the oldest finite value, then blends forward to the current tick,
                // e.g. x = 10, 20 with a factor of 0.5 gives 15.
                for (int i = lastNonNanIndex - 1; i >= 0; i--) {
                    double testXValue = x.getValueAsDouble(i);
                    // A non-finite value restarts the seed instead of spreading NaN through the
                    // rest of the result.
                    tmpMyp = Double.isFinite(testXValue) && Double.isFinite(tmpMyp) ?
                            expMovAvg(testXValue, tmpMyp) : testXValue;
                }

                out.setCurrentValueAsDouble(tmpMyp);
            }
        }

        @Override
        public Computation fork(ForkContext ctx) {
            ExpAverage c = new ExpAverage();
            // The fork gets forked series and function context, but shares n; init() is not called
            // here, so depth and smoothingFactor are copied.
            c.x = x.fork(ctx);
            c.n = n;
            c.depth = depth;
            c.smoothingFactor = smoothingFactor;
            c.out = out.fork(ctx);
            c.funCtx = ctx.getFunContext();
            return c;
        }

        //Exponential Moving Average (EMA) between new `value` and EMA from `previous` tick
        private double expMovAvg(double value, double previous) {
            return smoothingFactor * value + (1 - smoothingFactor) * previous;
        }
    }

    private MathSeriesComputations() {
    }

}
