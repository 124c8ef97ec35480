/*
 * Collects optional collaborators through chained setters, and build fills the gaps with defaults
 * before it creates the loader implementation. The time provider is resolved first because a
 * default shell is built from it, so a time provider the caller set also reaches a shell the
 * builder makes itself. The name provider is passed on exactly as set, with no default.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.loader;

import com.fenvetro.dxchartpro.SystemTimeProvider;
import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxShellBuilder;
import com.fenvetro.dxsp.Shell;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class ScriptIndicatorLoaderBuilder {
    private Shell shell;
    private ScriptIndicatorNameProvider nameProvider;
    private ScriptIndicatorLoaderDefaultStylesProvider defaultStylesProvider;
    private SystemTimeProvider timeProvider;

    public ScriptIndicatorLoaderBuilder() {
    }

    public ScriptIndicatorLoaderBuilder setShell(Shell shell) {
        this.shell = shell;
        return this;
    }

    public ScriptIndicatorLoaderBuilder setScriptIndicatorNameProvider(ScriptIndicatorNameProvider nameProvider) {
        this.nameProvider = nameProvider;
        return this;
    }

    public ScriptIndicatorLoaderBuilder setDefaultScriptIndicatorLoaderDefaultStylesProvider(ScriptIndicatorLoaderDefaultStylesProvider defaultStylesProvider) {
        this.defaultStylesProvider = defaultStylesProvider;
        return this;
    }

    public ScriptIndicatorLoaderBuilder setTimeProvider(SystemTimeProvider timeProvider) {
        this.timeProvider = timeProvider;
        return this;
    }

    private SystemTimeProvider getEffectiveTimeProvider() {
        return Objects.requireNonNullElse(timeProvider, SystemTimeProvider.DEFAULT);
    }

    private Shell getEffectiveShell(SystemTimeProvider timeProvider) {
        // A shell is built only when none was set, and it is built from the time provider resolved
        // in build rather than from the raw field, so the two defaults agree.
        return Objects.requireNonNullElseGet(shell, () -> new DxShellBuilder(timeProvider).build());
    }

    private ScriptIndicatorLoaderDefaultStylesProvider getEffectiveDefaultStylesProvider() {
        return Objects.requireNonNullElseGet(defaultStylesProvider, DefaultScriptIndicatorLoaderDefaultStylesProvider::new);
    }

    @NotNull
    public ScriptIndicatorLoader build() {
        // Defaults are resolved again on every call, so each build with unset fields creates a new
        // default styles provider and runs a new DxShellBuilder.
        SystemTimeProvider timeProvider = getEffectiveTimeProvider();
        Shell shell = getEffectiveShell(timeProvider);
        ScriptIndicatorLoaderDefaultStylesProvider defaultStylesProvider = getEffectiveDefaultStylesProvider();
        return new ScriptIndicatorLoaderImpl(shell, nameProvider, defaultStylesProvider, timeProvider);
    }
}
