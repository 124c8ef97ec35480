/*
 * Parses a script with the generated DxScript lexer and parser and walks every rule node of the
 * tree depth-first, handing each to a subclass hook. It then returns the subclass's rewritten
 * source, or the original input unchanged if any syntax error was reported. Subclasses record
 * their edits through addToHistory into the inherited historyMap; with a null map nothing is
 * recorded.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor;

import com.fenvetro.dxchartpro.gen.DxScriptLexer;
import com.fenvetro.dxchartpro.gen.DxScriptParser;

import java.util.Map;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.RuleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AntlrSourceProcessor extends SourceProcessor {
	private static final Logger log = LoggerFactory.getLogger(AntlrSourceProcessor.class);
	public AntlrSourceProcessor(Map<Integer, ChangeHistory> historyMap) {
		super(historyMap);
	}

	/**
	 * A single instance is shared by the lexer and the parser, so an error from either stage sets
	 * the same flag.
	 */
	private static class AntlrErrorListener extends BaseErrorListener {
		private boolean isError;

		@Override
		public void syntaxError(
			final Recognizer<?, ?> recognizer,
			final Object offendingSymbol,
			final int line,
			final int charPositionInLine,
			final String msg,
			final RecognitionException e) {
			// the recognition exception is absent for missing or extraneous tokens
			if (e != null) {
				log.error("Syntax error while parsing script: {} in {}", e.getMessage(), e.getCtx());
			}
			log.error("Position of the error: {}:{}, message: {}", line, charPositionInLine, msg);
			isError = true;
		}

		public boolean isError() {
			return isError;
		}
	}

	@Override
	public String process(String inputString) {
		DxScriptLexer lexer = new DxScriptLexer(new ANTLRInputStream(inputString));
		var errorListener = new AntlrErrorListener();
		// Removing the default listeners sends errors only to the log and the flag, not to the
		// console.
		lexer.removeErrorListeners();
		lexer.addErrorListener(errorListener);
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		DxScriptParser parser = new DxScriptParser(tokens);
		parser.removeErrorListeners();
		parser.addErrorListener(errorListener);

		RuleContext tree = parser.scriptFile();
		processTree(tree, tokens);

		// The tree is still walked when errors occurred, but the result is then discarded in
		// favour of the raw input.
		return errorListener.isError() ? inputString : getUpdatedSource(inputString);
	}

	protected abstract String getUpdatedSource(String inputString);

	protected abstract void processTreeNode(RuleContext tree, CommonTokenStream tokens);


	/**
	 * Items are appended per line in call order, which ChangeHistory.findInitialPosition relies on
	 * when it walks them backwards.
	 */
	protected void addToHistory(int line, int pos, int oldLength, int newLength) {
		if (historyMap != null) {
			ChangeHistory history = historyMap.computeIfAbsent(line, i -> new ChangeHistory());
			history.add(new ChangeHistoryItem(pos, oldLength, newLength));
		}
	}


	/**
	 * Pre-order walk: each node is handed to the hook before its children, and terminal nodes are
	 * skipped.
	 */
	private void processTree(RuleContext tree, CommonTokenStream tokens) {
		processTreeNode(tree, tokens);
		for (int i = 0; i < tree.getChildCount(); i++) {
			var element = tree.getChild(i);
			if (element instanceof RuleContext) {
				processTree((RuleContext) element, tokens);
			}
		}
	}


}
