/*
 * Binds one loaded script, its indicator description and the shell into a factory that creates a
 * new ScriptIndicatorCalculator on each createCalculator call.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.loader;

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculator;
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorFactory;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.dxscript.ScriptIndicatorCalculator;
import com.fenvetro.dxsp.Script;
import com.fenvetro.dxsp.Shell;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScriptIndicatorCalculatorFactory implements IndicatorCalculatorFactory {
    private final Shell shell;
    private final IndicatorDescription indicatorDescription;
    private final Script script;

    public ScriptIndicatorCalculatorFactory(
        Shell shell,
        IndicatorDescription indicatorDescription,
        Script script
    ) {
        this.shell = shell;
        this.indicatorDescription = indicatorDescription;
        this.script = script;
    }

    @Override
    @NotNull
    public IndicatorDescription getDescriptor() {
        // Returns the description fixed at construction; it is not rebuilt for each calculator.
        return indicatorDescription;
    }

    @NotNull
    @Override
    public IndicatorCalculator createCalculator(
        @Nullable Map<String, ?> inputValues,
        @Nullable Object environment
    ) {
        // Every calculator shares the same shell and script instance; input values and environment
        // may be null and are forwarded as given.
        return new ScriptIndicatorCalculator(shell, script, inputValues, environment);
    }
}
