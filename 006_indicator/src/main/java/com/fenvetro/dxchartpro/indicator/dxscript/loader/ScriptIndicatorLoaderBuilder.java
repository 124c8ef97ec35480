/*
 * Gathers optional collaborators for a ScriptIndicatorLoader and, in build, substitutes defaults
 * for the shell and the default-styles provider when they were left null before constructing
 * ScriptIndicatorLoaderImpl.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.loader;

import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxShellBuilder;
import com.fenvetro.dxsp.Shell;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Builder used to configure and create ScriptIndicatorLoader<br/>
 * By default uses a shell built by {@link DxShellBuilder} and {@link DefaultScriptIndicatorLoaderDefaultStylesProvider}
 */
public final class ScriptIndicatorLoaderBuilder {
    private Shell shell;
    /**
     * Has no default: if it is never set, null is handed to the loader unchanged.
     */
    private ScriptIndicatorNameProvider scriptIndicatorNameProvider;
    private ScriptIndicatorLoaderDefaultStylesProvider defaultScriptIndicatorLoaderDefaultStylesProvider;

    public ScriptIndicatorLoaderBuilder setShell(Shell shell) {
        this.shell = shell;
        return this;
    }

    public ScriptIndicatorLoaderBuilder setScriptIndicatorNameProvider(
        ScriptIndicatorNameProvider scriptIndicatorNameProvider
    ) {
        this.scriptIndicatorNameProvider = scriptIndicatorNameProvider;
        return this;
    }

    public ScriptIndicatorLoaderBuilder setDefaultScriptIndicatorLoaderDefaultStylesProvider(
        ScriptIndicatorLoaderDefaultStylesProvider defaultScriptIndicatorLoaderDefaultStylesProvider
    ) {
        this.defaultScriptIndicatorLoaderDefaultStylesProvider = defaultScriptIndicatorLoaderDefaultStylesProvider;
        return this;
    }
    private Shell getEffectiveScriptFactory() {
        // The supplier runs only when no shell was set, so each build call without one creates a
        // fresh shell rather than reusing an earlier one.
        return Objects.requireNonNullElseGet(
            shell,
            () -> new DxShellBuilder().build()
        );
    }

    private ScriptIndicatorLoaderDefaultStylesProvider getEffectiveDefaultStylesProvider() {
        // Passing null to the setter restores this default, because the fallback is chosen at
        // build time.
        return Objects.requireNonNullElseGet(
            defaultScriptIndicatorLoaderDefaultStylesProvider,
            DefaultScriptIndicatorLoaderDefaultStylesProvider::new
        );
    }

    /**
     * Creates configured loader
     */
    @NotNull
    public ScriptIndicatorLoader build() {
        // Defaults are resolved on every build call, so the builder can be reused after changing a
        // setter.
        Shell scriptFactory = getEffectiveScriptFactory();

        ScriptIndicatorLoaderDefaultStylesProvider defaultStylesProvider = getEffectiveDefaultStylesProvider();

        return new ScriptIndicatorLoaderImpl(
            scriptFactory,
            scriptIndicatorNameProvider,
            defaultStylesProvider
        );
    }
}
