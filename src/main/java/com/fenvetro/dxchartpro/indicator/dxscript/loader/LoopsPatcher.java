/*
 * Rewrites the flat list of computations inside a compiled script process so that each script loop
 * becomes one WhileComputation or ForComputation. apply reaches the process's private computation
 * field by reflection, and updateComputations walks the inner list, pushing a description onto a
 * stack at each loop start and popping it at each loop end, so nested loops are replaced innermost
 * first. For a while loop it walks backwards to collect the condition computations whose result
 * regions lie inside the condition's source region; a for loop takes its bounds from fields
 * captured on its start computation. Any failure is logged and the process keeps its list
 * unchanged.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.loader;

import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.CompositeComputation;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ForComputation;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.WhileComputation;
import com.fenvetro.dxsp.ji.Computation;
import com.fenvetro.dxsp.ji.FunContext;
import com.fenvetro.dxsp.ji.RuntimeSeries;
import com.fenvetro.dxsp.source.SourceCodeRegion;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Replaces the computations of script loops with {@link WhileComputation} and {@link ForComputation}.
 */
public class LoopsPatcher {

    private static final Logger log = LoggerFactory.getLogger(LoopsPatcher.class);

    /**
     * Captured field that holds a computation's result series; getRuntimeSeries reads it for every
     * computation except conditional-expression ones.
     */
    private static final String RESULT_SERIES_FIELD_NAME = "arg$1";

    /**
     * On a while start computation, this field holds the series with the loop condition value.
     */
    private static final String WHILE_LOOP_CONDITION_FIELD_NAME = "arg$2";

    /**
     * These names apply to for start computations only; the shared "arg$2" name is read from a
     * different class for while loops.
     */
    private static final String FOR_LOOP_FUNCONTEXT_FIELD_NAME = "arg$2";
    private static final String FOR_LOOP_VARNAME_FIELD_NAME = "arg$3";
    private static final String FOR_LOOP_FROMVALUE_FIELD_NAME = "arg$4";
    private static final String FOR_LOOP_TOVALUE_FIELD_NAME = "arg$5";
    private static final String FOR_LOOP_STEPVALUE_FIELD_NAME = "arg$6";


    /**
     * Used to calculate linear position of the symbol in script source code
     */
    private static final long MAX_LINE_LENGTH = 1_000_000;


    /**
     * The field is replaced only after updateComputations returns the complete new list, so an
     * exception anywhere leaves the process untouched and is only logged.
     */
    public static void apply(com.fenvetro.dxsp.Process process) {
        String scriptName = process.getMeta().getSimpleName();
        try {
            if ("ProcessImpl".equals(process.getClass().getSimpleName())) {
                Field computationField = process.getClass().getDeclaredField("computation");
                computationField.setAccessible(true);

                Computation processComputation = (Computation) computationField.get(process);
                if (        processComputation != null &&
                            "CompositeComputation".equals(processComputation.getClass().getSimpleName())) {
                    List<Computation> computations = updateComputations(scriptName, processComputation);
                    computationField.set(process, new CompositeComputation(computations));
                }
            }
        } catch (Exception e) {
            log.error("Error applying loops patch. Script name {}", scriptName, e);
        }
    }

    /**
     * Returns the rewritten list. Example of a for loop: [a, for, b, end, c] becomes [a, for,
     * F(b), c]. Example of a while loop whose condition covers p and q: [p, q, while, b, end, c]
     * becomes [W(p, q; b), c].
     */
    @NotNull
    private static List<Computation> updateComputations(
            String scriptName, Computation processComputation
    ) throws Exception {
        Field computationsField = processComputation.getClass().getDeclaredField("computations");
        computationsField.setAccessible(true);
        // This list is never modified; each substitution builds a new list and reassigns the
        // variable.
        List<Computation> computations = (List<Computation>) computationsField.get(processComputation);
        int oldComputationsSize = computations.size();

        // A stack pairs each end with the most recent open start, which is what makes nested loops
        // match correctly.
        Deque<LoopDescription> loopsDescriptions = new ArrayDeque<>();
        int index = 0;
        // Iteration keeps running over the original list while index is realigned to the rebuilt
        // one. In the for example, after the end at 3 the new index is 3, which is where c sits in
        // the new list and c is also the next element iterated.
        for (Computation computation : computations) {
            String computationClassName = computation.getClass().getSimpleName();

            if (computationClassName.startsWith("ScriptClassImpl_while")) {
                SourceCodeRegion conditionRegion = getResultSeriesRegion(computation);
                int prologueIndex = index; // The region of the condition is included into the computations region.
                // Walk back over the computations whose results lie inside the condition region
                while (prologueIndex > 0) {
                    // The walk stops at a loop that was already substituted, so an earlier loop is
                    // never absorbed into this condition.
                    int testIndex = prologueIndex - 1;
                    Computation testComputation = computations.get(testIndex);
                    if (testComputation instanceof WhileComputation || testComputation instanceof ForComputation) {
                        break;
                    }
                    SourceCodeRegion testResultRegion = getResultSeriesRegion(testComputation);
                    if (!regionContains(conditionRegion, testResultRegion)) {
                        break;
                    }
                    prologueIndex = testIndex;
                }
                // A while condition that yields no computations of its own aborts the whole patch.
                if (prologueIndex == index) {
                    throw new Exception("Unable to find condition computations for loop in " + conditionRegion);
                }
                loopsDescriptions.push(new WhileLoopDescription(prologueIndex, index));
                // continue skips the shared index++ at the bottom, so index must be advanced here.
                index++;
                continue;

            } else if (computationClassName.startsWith("ScriptClassImpl_for")) {
                // The for bounds and loop variable are read from the start computation's captured
                // fields now and stored in the description for use at the end.
                FunContext funContext = (FunContext) getArgumentByName(computation, FOR_LOOP_FUNCONTEXT_FIELD_NAME);
                String varName = (String) getArgumentByName(computation, FOR_LOOP_VARNAME_FIELD_NAME);
                RuntimeSeries fromValue = getRuntimeSeriesByName(computation, FOR_LOOP_FROMVALUE_FIELD_NAME);
                RuntimeSeries toValue = getRuntimeSeriesByName(computation, FOR_LOOP_TOVALUE_FIELD_NAME);
                RuntimeSeries stepValue = getRuntimeSeriesByName(computation, FOR_LOOP_STEPVALUE_FIELD_NAME);

                loopsDescriptions.push(new ForLoopDescription(funContext, index, varName, fromValue, toValue, stepValue));
                index++;
                continue;

            } else if (computationClassName.startsWith("ScriptClassImpl_end")) {
                // An end without an open start aborts the patch; apply logs it.
                if (loopsDescriptions.isEmpty()) {
                    throw new Exception("Loop end without loop start item.");
                }
                LoopDescription loop = loopsDescriptions.pop();
                Computation substitution = null;
                int startIndex = loop.getStartIndex();
                int prologueIndex = loop.getPrologueIndex();
                // The loop body is everything strictly between the start instruction and the end
                // instruction.
                List<Computation> blockComputations = new ArrayList<>(computations.subList(startIndex + 1, index));
                switch (loop.getType()) {
                    case WHILE_LOOP -> {
                        // The condition computations run from the prologue up to the while start,
                        // excluding the start itself.
                        List<Computation> condComputations = new ArrayList<>(computations.subList(prologueIndex, startIndex));
                        // Both the condition series and the output series come from the while
                        // start computation.
                        RuntimeSeries series = getRuntimeSeriesByName(computations.get(startIndex), WHILE_LOOP_CONDITION_FIELD_NAME);
                        substitution = new WhileComputation(series, condComputations, blockComputations,
                                getRuntimeSeries(computations.get(startIndex)));
                    }
                    case FOR_LOOP -> {
                        ForLoopDescription forLoop = (ForLoopDescription) loop;
                        substitution = new ForComputation(
                                forLoop.getContext(),
                                forLoop.getVarName(),
                                forLoop.getFromValue(),
                                forLoop.getToValue(),
                                forLoop.getStepValue(),
                                blockComputations,
                                getRuntimeSeries(computations.get(startIndex))
                        );
                    }
                    default -> {
                    }
                }
                if (substitution != null) {
                    List<Computation> parsedComputations = new ArrayList<>(computations.subList(
                            0, // Leave all computations before the loop start intact
                            // While loops drop their loop instruction, for loops keep it
                            prologueIndex + (loop.isSkipLoopInstruction() ? 0 : 1)
                    ));
                    //Make substitution with no instructions related to blocks
                    parsedComputations.add(substitution);
                    // Records where the first element after the loop end lands in the new list, so
                    // that index keeps pointing at the element the iterator returns next.
                    int newIndex = parsedComputations.size();
                    //Leave all other operators after the loop end intact
                    parsedComputations.addAll(computations.subList(index + 1, computations.size()));
                    index = newIndex;
                    computations = parsedComputations;
                    continue;
                }
            }
            index++;
        }

        // A start with no matching end also aborts the patch.
        if (!loopsDescriptions.isEmpty()) {
            throw new Exception("Found unfinished loop(s)");
        }
        if (oldComputationsSize != computations.size()) {
            log.trace("Applied loops patch to script {}. New computations list size is {}, was {}", scriptName, computations.size(), oldComputationsSize);
        }
        return computations;
    }

    /**
     * Both regions must come from the same source and the checked bounds must lie fully inside the
     * parent bounds.
     */
    private static boolean regionContains(SourceCodeRegion parentRegion, SourceCodeRegion checkedRegion) {
        return  Objects.equals(parentRegion.getSourceCodeId(), checkedRegion.getSourceCodeId()) &&
                boundsContains(parentRegion.getBounds(), checkedRegion.getBounds());
    }

    private static boolean boundsContains(SourceCodeRegion.Bounds parentBounds, SourceCodeRegion.Bounds checkedBounds) {
        // Missing bounds count as not contained, which ends the backward walk for a while
        // condition.
        if (parentBounds == null || checkedBounds == null) {
            return false;
        }
        long parentStartPosition = LoopsPatcher.getLinearPosition(parentBounds.getBeginLine(), parentBounds.getBeginChar());
        long parentEndPosition = LoopsPatcher.getLinearPosition(parentBounds.getEndLine(), parentBounds.getEndChar());
        long checkedStartPosition = LoopsPatcher.getLinearPosition(checkedBounds.getBeginLine(), checkedBounds.getBeginChar());
        long checkedEndPosition = LoopsPatcher.getLinearPosition(checkedBounds.getEndLine(), checkedBounds.getEndChar());
        // Containment is inclusive at both ends, and both endpoints of the checked region must
        // fall inside the parent region.
        return  checkedStartPosition >= parentStartPosition &&
                checkedStartPosition <= parentEndPosition &&
                checkedEndPosition >= parentStartPosition &&
                checkedEndPosition <= parentEndPosition;
    }

    private static long getLinearPosition(int line, int position) {
        return MAX_LINE_LENGTH * line + position;
    }

    @NotNull
    private static SourceCodeRegion getResultSeriesRegion(Computation computation) throws Exception {
        RuntimeSeries series = getRuntimeSeries(computation);
        // Only a series of class "Series" has the region field; any other series type makes the
        // caller fail.
        if ("Series".equals(series.getClass().getSimpleName())) {
            Field field = series.getClass().getDeclaredField("region");
            field.setAccessible(true);
            return (SourceCodeRegion) field.get(series);
        }
        throw new Exception("Unable to detect source code region for the computation");
    }

    private static RuntimeSeries getRuntimeSeries(Computation computation)
            throws NoSuchFieldException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {
        // Conditional-expression computations expose their output through getOutSeries instead of
        // the captured result field.
        if (computation.getClass().getName().contains("$IfElseExprComputation$For")) {
            Method method = computation.getClass().getMethod("getOutSeries");
            method.setAccessible(true);
            return (RuntimeSeries) method.invoke(computation);
        } else {
            return getRuntimeSeriesByName(computation, RESULT_SERIES_FIELD_NAME);
        }
    }

    private static RuntimeSeries getRuntimeSeriesByName(Computation computation, String name)
            throws NoSuchFieldException, IllegalAccessException
    {
        return (RuntimeSeries) getArgumentByName(computation, name);
    }

    private static Object getArgumentByName(Computation computation, String name)
            throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField looks only at the class itself, so the field must be declared directly
        // on the computation's class and not inherited.
        Field field = computation.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(computation);
    }

    private LoopsPatcher() {
        // Do not instantiate the class
    }

    /**
     * Records one open loop between its start and its end. The prologue index marks the first
     * computation removed from the list prefix, and the start index marks the loop instruction.
     */
    private static class LoopDescription {

        private final LoopType type;
        private final int prologueIndex;
        private final int startIndex;

        /**
         * When true, the prologue and the loop instruction are dropped from the rebuilt list; when
         * false, the list prefix is kept up to and including the loop instruction.
         */
        private final boolean skipLoopInstruction;

        public LoopDescription(LoopType type, int prologueIndex, int startIndex, boolean skipLoopInstruction) {
            this.type = type;
            this.prologueIndex = prologueIndex;
            this.startIndex = startIndex;
            this.skipLoopInstruction = skipLoopInstruction;
        }

        public LoopType getType() {
            return type;
        }

        public int getPrologueIndex() {
            return prologueIndex;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public boolean isSkipLoopInstruction() {
            return skipLoopInstruction;
        }
    }

    private static class WhileLoopDescription extends LoopDescription {

        /**
         * While loops pass true, so their condition computations and the start instruction are
         * moved into the WhileComputation.
         */
        public WhileLoopDescription(int prologueIndex, int startIndex) {
            super(LoopType.WHILE_LOOP, prologueIndex, startIndex, true);
        }
    }

    private static class ForLoopDescription extends LoopDescription {

        private final FunContext context;
        private final String varName;
        private final RuntimeSeries fromValue;
        private final RuntimeSeries toValue;
        private final RuntimeSeries stepValue;

        public ForLoopDescription(FunContext context, int startIndex, String varName, RuntimeSeries fromValue, RuntimeSeries toValue, RuntimeSeries stepValue) {
            // The start index is also passed as the prologue, so the kept prefix ends just after
            // the for instruction itself.
            super(LoopType.FOR_LOOP, startIndex, startIndex, false);
            this.context = context;
            this.varName = varName;
            this.fromValue = fromValue;
            this.toValue = toValue;
            this.stepValue = stepValue;
        }

        public FunContext getContext() {
            return context;
        }

        public String getVarName() {
            return varName;
        }

        public RuntimeSeries getFromValue() {
            return fromValue;
        }

        public RuntimeSeries getToValue() {
            return toValue;
        }

        public RuntimeSeries getStepValue() {
            return stepValue;
        }
    }

    private enum LoopType {
        WHILE_LOOP, FOR_LOOP
    }
}
