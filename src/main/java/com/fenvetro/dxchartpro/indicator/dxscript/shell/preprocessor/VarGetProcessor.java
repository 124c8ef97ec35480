package com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor;

import com.fenvetro.dxchartpro.gen.DxScriptParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;

/**
 * Handles all the places we reference a variable in the expression,
 * but do not attempt to modify the value.
 * Thus, expression "a = $i + $j" will be transformed to "a = var.get(i) + var.get(j)"
 */
class VarGetProcessor extends AntlrSourceProcessor {
    /**
     * One entry per '$' name read outside an assignment target; sorted and consumed by
     * insertVarGets.
     */
    private final List<VarGetData> positions = new ArrayList<>();

    /**
     * Creates new {@code VarGetProcessor}.
     *
     * @param historyMap map keeping track of changes performed by parent processors
     */
    public VarGetProcessor(final Map<Integer, ChangeHistory> historyMap) {
        super(historyMap);
    }

    @Override
    protected void processTreeNode(final RuleContext ctx, final CommonTokenStream tokens) {
        // Only the direct parent is checked, so a '$' name is skipped only when it is itself the
        // target of an assign or define statement.
        RuleContext parent = ctx.parent;

        // skip assignments to variables since they will be handled by VarPutProcessor
        if (parent instanceof DxScriptParser.StmtAssignContext
                || parent instanceof DxScriptParser.StmtDefineContext)
            return;

        if (ctx instanceof DxScriptParser.NameContext) {
            if (ctx.getText().startsWith("$")) { // variables always start with '$'
                Interval sourceInterval = ctx.getSourceInterval();
                // The first token gives the 1-based line and 0-based column where the '$' starts.
                Token firstToken = tokens.get(sourceInterval.a);
                positions.add(new VarGetData(firstToken.getLine(), firstToken.getCharPositionInLine(), ctx.getText()));
            }
        }
    }

    @Override
    protected String getUpdatedSource(final String source) {
        // Returning the source unchanged when nothing was found keeps the history map untouched.
        if (!positions.isEmpty()) {
            // we have something to process
            return insertVarGets(source);
        } else {
            // empty changes list, pass through
            return source;
        }
    }

    /**
     * For each variable read attempt performed in the expression, surrounds it
     * with {@code var.get(<variable name>)} statement.
     *
     * @param inputString input expression
     *
     * @return expression with all the variable usages surrounded with a {@code var.get} call
     */
    private String insertVarGets(final String inputString) {
        // sorting
        positions.sort((o1, o2) -> o1.getLine() != o2.getLine()
                // sort by line, non-descending
                ? o1.getLine() - o2.getLine()
                // sort by position desceding, so replacements do not shift positions still to be processed
                : o2.getPos() - o1.getPos());

        // Lines are split on '\n' only, so the recorded line numbers must count '\n'-separated
        // lines of this same source.
        String[] lines = inputString.split("\n");
        for (VarGetData data : positions) {
            // Token lines are 1-based, the array is 0-based.
            int line = data.getLine() - 1;
            String src = lines[line];
            int pos = data.getPos();
            // Drops the '$' so "$abc" becomes "abc" inside the call.
            String varName = data.getName().substring("$".length());

            String head = src.substring(0, pos);
            String body = "var.get(" + varName + ")";
            // Skips the '$' plus the name; for "$ab" at pos 4 the tail starts at 4 + 1 + 2 = 7.
            String tail = src.substring(pos + 1 + varName.length());
            src = head + body + tail;

            // Records that varName.length() + 1 characters at pos became body.length() characters,
            // e.g. "$ab" (3) became "var.get(ab)" (11).
            addToHistory(line, pos, varName.length() + 1, body.length());

            lines[line] = src;
        }

        return String.join("\n", lines);
    }

    /**
     * Holds information about single variable usage when obtaining its value.
     */
    @Data
    private static class VarGetData {
        /**
         * Line with the variable name, 1-based
         */
        private int line;
        /**
         * Position in a line where the variable begins, 0-based
         */
        private int pos;
        /**
         * Variable name with the '$' prefix
         */
        private String name;

        /**
         * Creates a new {@code VarGetData}.
         *
         * @param line line with the variable name, 1-based
         * @param pos  position in a line where the variable begins, 0-based
         * @param name variable name with the '$' prefix
         */
        public VarGetData(final int line, final int pos, final String name) {
            this.line = line;
            this.pos = pos;
            this.name = name;
        }
    }
}
