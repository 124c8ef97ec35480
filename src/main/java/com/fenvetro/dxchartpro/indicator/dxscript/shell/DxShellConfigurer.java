package com.fenvetro.dxchartpro.indicator.dxscript.shell;

import com.fenvetro.dxsp.Shell;

import org.jetbrains.annotations.NotNull;

/**
 * Defines fragment of {@link Shell} context defining a chart runtime.
 * It should register functions, types into {@link Shell.Builder}
 * @see DxShellBuilder
 */
public interface DxShellConfigurer {

    /**
     * Implementations should only register into the given builder; they must not build it, since
     * other configurers run after them.
     */
    void configure(@NotNull Shell.Builder shell);

}
