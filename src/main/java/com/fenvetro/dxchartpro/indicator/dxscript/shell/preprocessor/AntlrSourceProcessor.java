package com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor;

import com.fenvetro.dxchartpro.gen.DxScriptLexer;
import com.fenvetro.dxchartpro.gen.DxScriptParser;

import java.util.Map;
import java.util.UUID;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.RuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for pre-processors that analyze and modify dxScript source code with the help of ANTLR parser
 */
abstract class AntlrSourceProcessor extends SourceProcessor {
    private static final Logger log = LoggerFactory.getLogger(AntlrSourceProcessor.class);

    public AntlrSourceProcessor(Map<Integer, ChangeHistory> historyMap) {
        super(historyMap);
    }

    @Override
    public String process(UUID uuid, String source) {
        // The lexer and parser share one listener, so a lexing error and a parsing error are both
        // recorded.
        DxScriptLexer lexer = new DxScriptLexer(new ANTLRInputStream(source));
        AntlrErrorListener errorListener = new AntlrErrorListener();
        // Default console listeners are removed so syntax errors are only logged and recorded
        // through our listener.
        lexer.removeErrorListeners();
        lexer.addErrorListener(errorListener);

        CommonTokenStream tokens = new CommonTokenStream(lexer);
        DxScriptParser parser = new DxScriptParser(tokens);
        parser.removeErrorListeners();
        parser.addErrorListener(errorListener);

        // Parsing continues past errors, so the tree may be partial; the error flag decides later
        // whether changes are used.
        RuleContext context = parser.scriptFile();

        processTree(context, tokens);
        // On any syntax error the input is returned unchanged and collected edits are discarded,
        // so a broken script is never rewritten.
        return errorListener.isError() ? source : getUpdatedSource(source);
    }

    /**
     * Method of post-processing of source code.
     * This step is needed because, in the processing of each node of the ANTLR tree, we obtain a list of
     * changes in the source code. At this step, these changes should be reflected in the string representation of the code.
     *
     * @param source initial source code
     * @return updated source code
     */
    protected abstract String getUpdatedSource(String source);

    protected abstract void processTreeNode(RuleContext context, CommonTokenStream tokens);

    /**
     * Records a change in the history of the given line.
     * Does nothing if no history map was given.
     *
     * @param line      line of source code
     * @param pos       position of the change in the line
     * @param oldLength length of the replaced text
     * @param newLength length of the inserted text
     */
    protected void addToHistory(int line, int pos, int oldLength, int newLength) {
        // A null map means no history is kept; edits for the same line accumulate in one
        // ChangeHistory.
        if (this.historyMap != null) {
            ChangeHistory partOfLine = historyMap.computeIfAbsent(line, k -> new ChangeHistory());
            partOfLine.add(new ChangeHistoryItem(pos, oldLength, newLength));
        }
    }

    /**
     * Visits nodes depth first, parent before children, so node changes are collected in source
     * order; terminal tokens are skipped.
     */
    private void processTree(RuleContext element, CommonTokenStream tokens) {
        processTreeNode(element, tokens);

        for (int i = 0; i < element.getChildCount(); i++) {
            ParseTree innerElement = element.getChild(i);
            if (innerElement instanceof RuleContext) {
                processTree((RuleContext) innerElement, tokens);
            }
        }
    }


    /**
     * A syntax error listener.
     */
    private static class AntlrErrorListener extends BaseErrorListener {

        private boolean isError;

        @Override
        public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg, RecognitionException e) {
            if (e != null) {
                log.error("Syntax error while parsing script: {} in {}", e.getMessage(), e.getCtx());
            }
            log.error("Position of the error: {}:{}, message: {}", line, charPositionInLine, msg);
            // The flag is never reset, so one listener serves a single parse.
            isError = true;
        }

        public boolean isError() {
            return isError;
        }
    }
}
