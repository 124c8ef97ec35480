package com.fenvetro.dxchartpro.indicator.dxscript.loader;

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorFactory;
import com.fenvetro.dxsp.source.SourceCode;

import org.jetbrains.annotations.NotNull;

/**
 * Interface which should be implemented to provide way to load thinkscript indicator from data source.
 */
public interface ScriptIndicatorLoader {

    /**
     * Loads text indicator from given source.
     * @param sourceCode of indicator.
     * @return {@link IndicatorCalculatorFactory} for created indicator.
     */
    @NotNull
    IndicatorCalculatorFactory loadScriptIndicator(@NotNull SourceCode sourceCode);
}
