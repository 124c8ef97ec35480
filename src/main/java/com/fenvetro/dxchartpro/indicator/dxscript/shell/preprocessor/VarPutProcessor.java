package com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor;

import com.fenvetro.dxchartpro.gen.DxScriptParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import lombok.Data;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Handles all the places we attempt to modify the value of a variable,
 * but do not attempt to obtain the variable value.
 * Thus, expression "$i = $j + 1" will be transformed to "def _ = var.put(i, $j + 1)"
 */
class VarPutProcessor extends AntlrSourceProcessor {

    /**
     * One entry per '$' assign or 'def' define statement, kept in visit order.
     */
    private final Collection<VarPutData> positions = new ArrayList<>();

    /**
     * Creates a new {@code VarPutProcessor}.
     *
     * @param historyMap map keeping track of changes performed by parent processors
     */
    public VarPutProcessor(final Map<Integer, ChangeHistory> historyMap) {
        super(historyMap);
    }

    @Override
    protected void processTreeNode(final RuleContext ctx, final CommonTokenStream tokens) {
        // A define statement is rewritten only when its kind token is exactly "def"; other kinds
        // fall through to VarGetProcessor handling.
        if (ctx instanceof DxScriptParser.StmtAssignContext
                || ctx instanceof DxScriptParser.StmtDefineContext
                    && "def".equals(((DxScriptParser.StmtDefineContext) ctx).kind.getText())) {

            Interval sourceInterval = ctx.getSourceInterval();

            Token firstToken = tokens.get(sourceInterval.a);
            int startLine = firstToken.getLine();
            int startPos = firstToken.getCharPositionInLine();

            Token lastToken = tokens.get(sourceInterval.b);
            int endLine = lastToken.getLine();
            // Column of the last character of the statement, inclusive; a ")" is inserted right
            // after it.
            int endPos = lastToken.getCharPositionInLine() + lastToken.getText().length() - 1;

            DxScriptParser.NameContext nameContext;
            TerminalNode assignNode;
            if (ctx instanceof DxScriptParser.StmtDefineContext) {
                // In a define the child order is kind, name, '=' sign; in an assign it is name,
                // '=' sign.
                nameContext = (DxScriptParser.NameContext) ctx.getChild(1);
                assignNode = (TerminalNode) ctx.getChild(2);
            } else {
                nameContext = (DxScriptParser.NameContext) ctx.getChild(0);
                assignNode = (TerminalNode) ctx.getChild(1);
            }

            // Names without '$' are plain script variables and keep their source text.
            if (!nameContext.getText().startsWith("$")) { // this is a common variable, no need to process it
                return;
            }
            Interval assignInterval = assignNode.getSourceInterval();

            // Records where the '=' sign sits so the text up to and including it can be replaced.
            Token assignToken = tokens.get(assignInterval.a);
            int assignLine = assignToken.getLine();
            int assignPos = assignToken.getCharPositionInLine();

            positions.add(new VarPutData(startLine, startPos, assignLine, assignPos, endLine, endPos, nameContext.getText()));
        }
    }

    @Override
    protected String getUpdatedSource(final String source) {
        if (!positions.isEmpty()) {
            // we have something to process
            return insertVarPuts(source);
        } else {
            // empty changes list, pass through
            return source;
        }
    }

    /**
     * For each variable write attempt performed in the expression, replaces it
     * with {@code def _ = var.put(<variable name>, <expression>)} statement.
     *
     * @param inputString input expression with variable definitions
     *
     * @return expression with all the variable definitions surrounded with a {@code var.put} call
     */
    private String insertVarPuts(final String inputString) {
        // Each entry edits only its own statement's lines; positions come from the unmodified
        // token stream.
        String[] lines = inputString.split("\n");
        for (VarPutData data : positions) {
            int line = data.endLine - 1;
            // One past the last character, so ")" closes the var.put call after the whole
            // expression.
            int pos = data.endPos + 1;
            String src = lines[line];

            // The closing parenthesis is added first, at the end of the statement, so the
            // start-of-statement edit below does not shift its column when both are on one line.
            src = src.substring(0, pos) + ")" + src.substring(pos);

            addToHistory(line, pos, 0, 1);
            lines[line] = src;

            line = data.startLine - 1;
            src = lines[line];
            pos = data.startPos;
            String varName = data.getName().substring("$".length());
            int assignLine = data.assignLine - 1;
            boolean assignProcessed = false;

            String head = src.substring(0, pos);
            // Replaces everything from the statement start through '=' with "def _ =
            // var.put(name,".
            String body = "def _ = var.put(" + varName + ",";
            String tail = "";

            if (assignLine == line) {
                // Same line: keeps only the text after '=', i.e. the assigned expression and the
                // ")" already appended.
                tail = src.substring(data.assignPos + 1);
                assignProcessed = true;
            }

            int oldLength = src.length();
            src = head + body + tail;
            // Reports the replaced span as all of the old line after head and the new span as all
            // of the new line after head.
            addToHistory(line, pos, oldLength - head.length(), src.length() - head.length());

            lines[line] = src;

            // The '=' sign is on a later line: the first line ends with the var.put prefix, lines
            // in between are blanked and the second part drops everything up to '='.
            if (!assignProcessed) {
                line = line + 1;
                while (line < assignLine) {
                    // Blanked lines are kept as empty strings so later line indices stay valid.
                    addToHistory(line, pos, lines[line].length(), 0);
                    lines[line] = "";
                    line = line + 1;
                }

                pos = data.assignPos;
                // Drops everything up to and including '=' on that line.
                src = lines[line].substring(pos + 1);
                addToHistory(line, pos, 1, 0);

                lines[line] = src;
            }
        }

        return String.join("\n", lines);
    }

    /**
     * Holds information about single variable usage when performing write operation on it.
     */
    @Data
    private static class VarPutData {
        /**
         * Line with the start of the variable write statement, 1-based
         */
        private int startLine;
        /**
         * Position where the variable write statement starts, 0-based
         */
        private int startPos;
        /**
         * Line with the '=' sign, 1-based
         */
        private int assignLine;
        /**
         * Position of the assign sign, 0-based
         */
        private int assignPos;
        /**
         * Line where expression assigned to the variable ends
         */
        private int endLine;
        /**
         * Position where expression assigned to the variable ends
         */
        private int endPos;
        /**
         * Variable name with the '$' prefix
         */
        private String name;

        /**
         * Creates a new {@code VarPutData}.
         *
         * @param startLine  line with the start of the variable write statement, 1-based
         * @param startPos   position where the variable write statement starts, 0-based
         * @param assignLine line with the '=' sign, 1-based
         * @param assignPos  position of the assign sign, 0-based
         * @param endLine    line where expression assigned to the variable ends
         * @param endPos     position where expression assigned to the variable ends
         * @param name       variable name with the '$' prefix
         */
        public VarPutData(final int startLine, final int startPos, final int assignLine,
                          final int assignPos, final int endLine, final int endPos, final String name) {

            this.startLine = startLine;
            this.startPos = startPos;
            this.assignLine = assignLine;
            this.assignPos = assignPos;
            this.endLine = endLine;
            this.endPos = endPos;
            this.name = name;
        }
    }
}
