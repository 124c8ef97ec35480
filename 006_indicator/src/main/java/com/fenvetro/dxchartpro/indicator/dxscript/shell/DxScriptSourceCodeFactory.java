package com.fenvetro.dxchartpro.indicator.dxscript.shell;

import com.fenvetro.dxsp.source.SourceCode;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.springframework.core.io.Resource;

/**
 * Creates scripts in DxScript
 */
public final class DxScriptSourceCodeFactory {
    private static final String LANG = "dxscript";
    public static final String FILE_EXTENTION = ".dxs";

    /**
     * Creates dxscript source code
     * @param fullName package + name of a script
     * @param resource Resource with the body (in UTF-8)
     * @return new DxScriptSourceCodeModel
     */
    @NotNull
    public static SourceCode create(@NotNull final String fullName, @NotNull final Resource resource) {
        // Defaults to UTF-8 when no charset is given.
        return create(fullName, resource, StandardCharsets.UTF_8);
    }

    /**
     * Creates dxscript source code
     * @param fullName Package + name of the script
     * @param resource Resource with the body
     * @param charSet Charset to use in reading the resource
     * @return new DxScriptSourceCodeModel
     */
    @NotNull
    public static SourceCode create(@NotNull final String fullName, @NotNull final Resource resource, @NotNull final Charset charSet) {
        String resolvedModuleName;
        String resolvedSimpleName;
        if (fullName.contains(".")) {
            // Splits at the last dot, so "a.b.c" gives module "a.b" and simple name "c"; a
            // trailing dot gives an empty simple name.
            final int dotIndex = fullName.lastIndexOf('.');
            resolvedModuleName = fullName.substring(0, dotIndex);
            resolvedSimpleName = fullName.substring(dotIndex + 1);
        } else {
            // A name without a dot belongs to the empty module and is used whole as the simple
            // name.
            resolvedModuleName = "";
            resolvedSimpleName = fullName;
        }
        // The file name comes from the resource when it has one, not from fullName, so the two can
        // differ; otherwise it is built from the simple name.
        final String fileName = resource.getFilename();
        return new DxScriptSourceCodeModel(fileName != null ? fileName : resolvedSimpleName + FILE_EXTENTION, resolvedSimpleName, resolvedModuleName, resource, charSet, LANG);
    }

    private DxScriptSourceCodeFactory() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
