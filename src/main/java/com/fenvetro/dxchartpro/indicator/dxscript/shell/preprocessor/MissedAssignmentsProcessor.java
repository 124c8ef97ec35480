/*
 * Collects where unassigned expression statements start and puts "def _ = " in front of each one.
 * processTreeNode receives parse-tree nodes and stores the line and column of each statement's
 * first token. getUpdatedSource then applies the stored positions to the text, so the positions
 * must be collected before it runs. Each insertion is logged through addToHistory as a zero-length
 * span replaced by the eight inserted characters.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor;

import com.fenvetro.dxchartpro.gen.DxScriptParser;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import kotlin.Pair;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import org.jetbrains.annotations.NotNull;

/**
 * Replace expression statements that don't assign a value by ones
 * that assign their values to an unused variable.
 */
class MissedAssignmentsProcessor extends AntlrSourceProcessor {
    @VisibleForTesting
    static final String UNUSED_DEF_ASSIGNMENT = "def _ = ";
    private final Collection<Pair<Integer, Integer>> positions = new ArrayList<>();

    public MissedAssignmentsProcessor(Map<Integer, ChangeHistory> historyMap) {
        super(historyMap);
    }

    @Override
    protected void processTreeNode(RuleContext ctx, CommonTokenStream tokens) {
        if (ctx instanceof DxScriptParser.StmtUnassignedExprContext) {
            Interval sourceInterval = ctx.getSourceInterval();
            Token firstToken = tokens.get(sourceInterval.a);
            // ANTLR token lines start at 1 and columns start at 0, which is why the line is
            // reduced by one below.
            positions.add(new Pair<>(firstToken.getLine(), firstToken.getCharPositionInLine()));
        }
    }

    @Override
    protected String getUpdatedSource(String source) {
        // If no statements were found, the source is returned unchanged.
        return !positions.isEmpty() ? insertMissedAssignments(source) : source;
    }

    @NotNull
    private String insertMissedAssignments(String inputString) {
        String[] lines = inputString.split("\n");
        for (Pair<Integer, Integer> pair : positions) {
            int line = pair.getFirst() - 1;
            String src = lines[line];
            Integer pos = pair.getSecond();
            // For example, "plot(x)" at column 0 becomes "def _ = plot(x)".
            src = src.substring(0, pos) + UNUSED_DEF_ASSIGNMENT + src.substring(pos);
            addToHistory(line, pos, 0, UNUSED_DEF_ASSIGNMENT.length());
            lines[line] = src;
        }
        return String.join("\n", lines);
    }
}
