/*
 * Calls script functions as plain static methods, with a context built by context() that wraps a
 * DxScriptEnvironment over generated candles whose prices rise by one per bar. Each test checks
 * one rule: time units, tick size, bar numbering of drawing primitives, nearest-value search, the
 * highest-all variants, a standard error over too many bars, a short Wilders average and array
 * abs. Where a function exists in both ModuleTsOtherFunctions and ThinkScriptOtherFunctions, both
 * are asserted to give the same result.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.glossary.PriceIncrements;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveFontFamily;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLabelStyle;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLineExtension;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveSize;
import com.fenvetro.dxchartpro.data.FundamentalType;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.AverageType;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ArrayItemDouble;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArray;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayItemHolder;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayDouble;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxsp.ji.ForkContext;
import com.fenvetro.dxsp.ji.FunContext;
import com.fenvetro.dxsp.ji.RuntimeSeries;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.jupiter.api.Test;

/**
 * Script functions called directly, as the script engine calls them.
 */
class ThinkScriptFunctionsTest {

    /**
     * Bar i has open and close 100 + i, high 101 + i and low 99 + i, so three bars have highs 101,
     * 102 and 103.
     */
    static FunContext context(int bars) {
        CandleSymbol symbol = CandleSymbol.valueOf("AAPL{=m}");
        List<Candle> candles = new ArrayList<>();
        for (int i = 0; i < bars; i++) {
            Candle candle = new Candle();
            candle.setEventSymbol(symbol);
            candle.setTime(1_700_000_040_000L + i * 60_000L);
            candle.setOpen(100 + i);
            candle.setHigh(101 + i);
            candle.setLow(99 + i);
            candle.setClose(100 + i);
            candles.add(candle);
        }
        // The environment gets a price increment of 0.01, which the tick size test reads back.
        DxScriptEnvironment env = new DxScriptEnvironment(new ConcurrentHashMap<>(), UUID.randomUUID(), 1, symbol,
            candles, null, PriceIncrements.valueOf(0.01), 0, () -> 0, new LinkedHashMap<>(), new LinkedHashMap<>(),
            false, new ConcurrentHashMap<>());
        return new FunContext() {
            public Object getEnv() { return env; }
            public int getCurrentTick() { return 0; }
        };
    }

    @Test
    void timestampIsInMillisecondsLikeTheBarTime() {
        // The expected value has the thirteen digits of a millisecond count, the same unit as the
        // candle times set in context().
        assertEquals(1_704_067_200_000.0, ModuleTsDateFunctions.timestamp("UTC", 2024, 1, 1, 0, 0, 0));
    }

    @Test
    void tickSizeIsThePriceIncrement() {
        assertEquals(0.01, ModuleTsOtherFunctions.getTickSize(context(1)));
        assertEquals(0.01, ThinkScriptOtherFunctions.getTickSize(context(1)));
    }

    @Test
    void primitivesTakeAndGiveScriptBarsWithTheFirstVisibleBarAfterZero() {
        FunContext fc = context(20);
        ((DxScriptEnvironment) fc.getEnv()).setFirstVisibleCandleIndexGetter(() -> 10);
        ScriptArrayItemHolder line = ModuleGraphicPrimitives.newLine(fc, 10, 100, 15, 150,
            PrimitiveLineExtension.NONE, 0, IndicatorPlotLineStyle.SOLID, 1);
        // The line rises 50 over 5 bars, 10 a bar, so at bar 12 it is 100 + 2 * 10 = 120.
        assertEquals(120.0, ModuleGraphicPrimitives.getLinePrice(fc, line, 12), 1e-9);
        ScriptArrayItemHolder label = ModuleGraphicPrimitives.newLabel(fc, 12, 100, "", 0,
            PrimitiveLabelStyle.STYLE_NONE, 0, PrimitiveSize.AUTO, 0, PrimitiveFontFamily.FAMILY_DEFAULT);
        assertEquals(12.0, ModuleGraphicPrimitives.getLabelX(fc, label));
    }

    @Test
    void nearestNotNaNIndexIsTheSmallestOffsetWithAValueUpToTheFirstBar() {
        // Offset 0 is NaN and offset 1 holds 5, so the nearest value is at offset 1.
        double[] values = {Double.NaN, 5, 6};
        RuntimeSeries series = new RuntimeSeries() {
            // Offsets past the array read as NaN, like bars before the first one.
            public double getValueAsDouble(int offset) { return offset < values.length ? values[offset] : Double.NaN; }
            public boolean getValueAsBoolean(int offset) { return false; }
            public void setCurrentValue(Object value) { }
            public void setCurrentValueAsDouble(double value) { }
            public void ensureSize(int size) { }
            public RuntimeSeries fork(ForkContext ctx) { return this; }
        };
        // Current tick 2 is the third bar, so offsets 0 to 2 reach back to the first bar.
        FunContext thirdBar = new FunContext() {
            public Object getEnv() { return null; }
            public int getCurrentTick() { return 2; }
        };
        assertEquals(1.0, ModuleTsOtherFunctions.getNearestNotNaNIndex(thirdBar, series));
        assertEquals(1.0, ThinkScriptOtherFunctions.getNearestNotNaNIndex(thirdBar, series));
        // With every offset NaN the search reports -1.
        values[1] = values[2] = Double.NaN;
        assertEquals(-1.0, ModuleTsOtherFunctions.getNearestNotNaNIndex(thirdBar, series));
        assertEquals(-1.0, ThinkScriptOtherFunctions.getNearestNotNaNIndex(thirdBar, series));
    }

    @Test
    void highestAllSpecialTakesOnlyBarsBeforeAnEmptyOne() {
        FunContext fc = context(3);
        ((DxScriptEnvironment) fc.getEnv()).getCandles().get(2).setHigh(50);
        assertEquals(102.0, ModuleTsTechAnalysisFunctions.getHighestAll(fc, FundamentalType.HIGH));
        assertEquals(50.0, ModuleTsTechAnalysisFunctions.getHighestAllSpecial(fc, FundamentalType.HIGH));
    }

    @Test
    void stErrAllOfMoreBarsThanLoadedIsNaN() {
        // Asks for 50 bars when only 10 are loaded.
        assertTrue(Double.isNaN(ModuleTsStatisticalFunctions.getStErrAll(context(10), FundamentalType.CLOSE, 50)));
    }

    @Test
    void wildersAverageOfFewerItemsThanTheLengthIsFinite() {
        ScriptArrayDouble array = new ScriptArrayDouble(0, Double.NaN);
        array.push(1);
        array.push(2);
        array.push(3);
        // seeded with 1, then 2 and 3 smoothed in at 1/5: 1.2, then 1.56
        assertEquals(1.56, array.movingAvg(AverageType.WILDERS, 5), 1e-9);
    }

    @Test
    void absOfAnArrayWithAnElementClassAndNoInitialValue() {
        // Built with a null initial value and the element class; abs must still return the
        // magnitudes 1.5 and 2.0.
        ScriptArray<ArrayItemDouble> array = new ScriptArray<>(2, null, ArrayItemDouble.class);
        array.set(0, new ArrayItemDouble(-1.5));
        array.set(1, new ArrayItemDouble(2.0));
        ScriptArray<ArrayItemDouble> abs = array.abs();
        assertEquals(1.5, abs.get(0).get());
        assertEquals(2.0, abs.get(1).get());
    }
}
