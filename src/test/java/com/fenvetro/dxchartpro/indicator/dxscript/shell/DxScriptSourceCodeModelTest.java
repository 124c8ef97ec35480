/*
 * Checks that a script source created from a resource named "ts.avg" reports the name before the
 * dot as its module. It also checks that the text is served preprocessed, with the bare expression
 * wrapped as an assignment to _.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;

class DxScriptSourceCodeModelTest {

    @Test
    void everyReadGivesThePreprocessedSource() {
        DxScriptSourceCodeModel source = (DxScriptSourceCodeModel) DxScriptSourceCodeFactory.create("ts.avg",
            new ByteArrayResource("plot(close)".getBytes(StandardCharsets.UTF_8)));
        assertEquals("ts", source.getModuleName());
        assertEquals("def _ = plot(close)", source.readSourceAsString());
        // The second read must equal the first, so a read neither exhausts the resource nor wraps
        // the text a second time.
        assertEquals("def _ = plot(close)", source.readSourceAsString());
    }
}
