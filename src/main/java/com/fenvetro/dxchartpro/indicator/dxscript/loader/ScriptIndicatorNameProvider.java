package com.fenvetro.dxchartpro.indicator.dxscript.loader;

import com.fenvetro.dxsp.source.SourceCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface used to provide custom strategy of reading name of custom indicator from script.
 */
public interface ScriptIndicatorNameProvider {

    /**
     * Called to read name of indicator.
     * @param sourceCode to get name
     * @return indicator name or null.
     */
    @Nullable
    String getName(@NotNull SourceCode sourceCode);

}
