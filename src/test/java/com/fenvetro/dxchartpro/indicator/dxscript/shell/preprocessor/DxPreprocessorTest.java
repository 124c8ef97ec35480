/*
 * Checks the full preprocessor. #include and #define lines become empty lines, defined names are
 * replaced in later text, and the later steps then rewrite variables and bare expressions.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DxPreprocessorTest {

    @Test
    void expandsIncludedDefinitionsAndAssignsBareExpressions() {
        String src = "#include lengths\n"
            + "def $n = LEN\n"
            + "plot(AVG(high, low)[1], $n)";
        // Replacement is textual: AVG(high, low) becomes (high + low) / 2, and the following [1]
        // stays where it was.
        assertEquals("\n"
            + "def _ = var.put(n, 10)\n"
            + "def _ = plot((high + low) / 2[1], var.get(n))", DxPreprocessor.process(src));
    }

    @Test
    void readsDefinitionNameAfterSpacesFollowingHash() {
        // Spaces between # and define are accepted, and the definition line still leaves an empty
        // line behind.
        assertEquals("\n"
            + "def _ = plot(5)", DxPreprocessor.process("#  define LEN 5\n"
            + "plot(LEN)"));
    }
}
