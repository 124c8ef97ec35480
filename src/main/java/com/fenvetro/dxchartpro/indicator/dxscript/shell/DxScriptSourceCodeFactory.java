/*
 * Builds SourceCode values for script resources by splitting a dotted full name into a module
 * prefix and a simple name. It then wraps these with the resource, its charset and the fixed
 * language tag in a DxScriptSourceCodeModel.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.shell;

import com.fenvetro.dxsp.source.SourceCode;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.springframework.core.io.Resource;

public final class DxScriptSourceCodeFactory {

    private static final String LANG = "dxscript";

    public static final String FILE_EXTENTION = ".dxs";


    /**
     * Reads the resource as UTF-8; use the three-argument overload for any other encoding.
     */
    public static @NotNull SourceCode create(@NotNull String fullName, @NotNull Resource resource) {
        return create(fullName, resource, StandardCharsets.UTF_8);
    }

    public static @NotNull SourceCode create(@NotNull String fullName, @NotNull Resource resource, @NotNull Charset charset) {
        String module;
        String simpleName;
        // Everything before the last dot is the module, the rest is the simple name
        if (fullName.contains(".")) {
            // For example, "a.b.Calc" gives module "a.b" and simple name "Calc". A trailing dot,
            // as in "a.", leaves the simple name empty.
            int i = fullName.lastIndexOf('.');
            module = fullName.substring(0, i);
            simpleName = fullName.substring(i + 1);
        } else {
            // A name with no dot belongs to the empty module and keeps the whole name as its
            // simple name.
            module = "";
            simpleName = fullName;
        }
        return new DxScriptSourceCodeModel(fullName, simpleName, module, resource, charset, LANG);
    }

    private DxScriptSourceCodeFactory() {
        // Throwing here also stops instantiation through reflection, not just through ordinary
        // calls.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
