/*
 * Runs the three rewriting steps that follow definition expansion and checks both the rewritten
 * text and the recorded column mapping. A bare expression gains "def _ = ", a read of a $ variable
 * becomes var.get, and a $ definition or assignment becomes var.put. All three steps share one
 * UUID and one history map keyed by line index.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class AntlrSourceProcessorTest {

    // The steps of DxPreprocessor after DefinitionsProcessor, in its order.
    private static String process(String src, Map<Integer, ChangeHistory> history) {
        // One id is used for the whole pass and handed to each step along with the shared history.
        UUID uuid = UUID.randomUUID();
        src = new MissedAssignmentsProcessor(history).process(uuid, src);
        src = new VarGetProcessor(history).process(uuid, src);
        return new VarPutProcessor(history).process(uuid, src);
    }

    @Test
    void rewritesUnassignedExpressionsAndVariables() {
        String src = "fun twice(x) = x * 2\n"
            + "def $n = 5\n"
            + "if ($n > 3) {\n"
            + "  $n = twice($n)\n"
            + "}\n"
            + "plot(close[1], $n)";
        Map<Integer, ChangeHistory> history = new HashMap<>();
        // The fun line and close[1] are left as written; only $ variables and lines lacking an
        // assignment change.
        assertEquals("fun twice(x) = x * 2\n"
            + "def _ = var.put(n, 5)\n"
            + "if (var.get(n) > 3) {\n"
            + "  def _ = var.put(n, twice(var.get(n)))\n"
            + "}\n"
            + "def _ = plot(close[1], var.get(n))", process(src, history));
        // "plot" moved right by "def _ = " and maps back to column 0; "$n" maps back to its place.
        assertEquals(0, history.get(5).findInitialPosition(8));
        // History keys are zero-based lines, so 5 is the plot line. "$n" sits at column 15 of
        // "plot(close[1], $n)". After the 8-character prefix, "var.get(" starts at 23, and the n
        // inside lands at 23 + 8 = 31.
        assertEquals(15, history.get(5).findInitialPosition(31));
    }

    @Test
    void scriptThatDoesNotParseComesBackUnchanged() {
        String src = "def $n = 5\nplot(close, $n";
        // The unclosed call makes parsing fail; even with a null history, the text is expected
        // back exactly as given.
        assertEquals(src, process(src, null));
    }
}
