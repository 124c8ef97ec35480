/*
 * Rewrites a script process's flat list of computations so that each while, extended if and for
 * block becomes a single computation. A block runs from an opening computation to a matching end
 * computation. apply reads the process's computation list by reflection. updateComputations then
 * scans that list once, keeping a stack of open blocks, and at each end marker splices a
 * WhileComputation, IfExtComputation or ForComputation into a newly built list in place of the
 * block. The patched list is written back only if the whole scan succeeds, so an error leaves the
 * process with its unpatched computation.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.loader;

import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.CompositeComputation;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ForComputation;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.IfExtComputation;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.WhileComputation;
import com.fenvetro.dxchartpro.utils.ReflectionUtils;
import com.fenvetro.dxsp.ji.Computation;
import com.fenvetro.dxsp.ji.FunContext;
import com.fenvetro.dxsp.ji.RuntimeSeries;
import com.fenvetro.dxsp.source.SourceCodeRegion;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Script computations patcher
 *
 * Replaces while, for and extended if blocks with single computations
 */
public class ScriptPatcher {
    private static final Logger log = LoggerFactory.getLogger(ScriptPatcher.class);
    /**
     * Field names read by reflection. CONDITION_FIELD and FOR_LOOP_FUNCONTEXT_FIELD share a name
     * but are read from different kinds of computation. The SHORT variants sit one slot lower
     * because that form of for computation holds no String variable name in arg$3.
     */
    private static final String RESULT_SERIES_FIELD = "arg$1";
    private static final String CONDITION_FIELD = "arg$2";
    private static final String FOR_LOOP_FUNCONTEXT_FIELD = "arg$2";
    private static final String FOR_LOOP_VARNAME_FIELD = "arg$3";
    private static final String FOR_LOOP_FROMVALUE_FIELD = "arg$4";
    private static final String FOR_LOOP_TOVALUE_FIELD = "arg$5";
    private static final String FOR_LOOP_STEPVALUE_FIELD = "arg$6";
    private static final String FOR_LOOP_SHORT_FROMVALUE_FIELD = "arg$3";
    private static final String FOR_LOOP_SHORT_TOVALUE_FIELD = "arg$4";
    private static final String FOR_LOOP_SHORT_STEPVALUE_FIELD = "arg$5";
    private static final String COMPUTATION_FIELD = "computation";
    /**
     * Scale that folds a line and char pair into one long for ordering. The ordering is exact only
     * while char offsets stay below this value.
     */
    private static final long MAX_LINE_LENGTH = 1_000_000;

    /**
     * Patches only when the process class's simple name is ProcessImpl and its computation field
     * holds a class whose simple name is CompositeComputation; anything else is left untouched.
     */
    public static void apply(com.fenvetro.dxsp.Process process) {
        String scriptName = process.getMeta().getSimpleName();
        try {
            if ("ProcessImpl".equals(process.getClass().getSimpleName())) {
                Computation processComputation = (Computation) ReflectionUtils.getFieldByName(process, COMPUTATION_FIELD);
                if (processComputation != null && "CompositeComputation".equals(processComputation.getClass().getSimpleName())) {
                    List<Computation> computations = updateComputations(scriptName, processComputation);
                    ReflectionUtils.setFieldByName(process, COMPUTATION_FIELD, new CompositeComputation(computations));
                }
            }
        } catch (Exception e) {
            // An unmatched end marker, a leftover open block or an unreadable region all land here
            // before setFieldByName runs, so the process keeps its old computation.
            log.error("Error applying loops patch. Script name {}", scriptName, e);
        }
    }

    @NotNull
    private static List<Computation> updateComputations(String scriptName, Computation processComputation)
        throws Exception
    {
        // The list read here is never modified. Each splice builds a new ArrayList and reassigns
        // computations, and index always refers to a position in the current list.
        List<Computation> computations = (List<Computation>) ReflectionUtils.getFieldByName(processComputation, "computations");
        int oldComputationsSize = computations.size();
        Deque<OperationDescription> loopsDescriptions = new ArrayDeque<>();
        int index = 0;
        // The for-each keeps iterating the original list even after computations is reassigned.
        // After each splice, index is set so that it points to the same element in the new list
        // that the iterator will yield next, keeping the two aligned.
        for (Computation computation : computations) {
            String computationClassName = computation.getClass().getSimpleName();
            // While opener: walk back from it as long as each preceding computation's result
            // region lies inside the opener's result region; those computations form the condition
            // prologue. Example: in [a, b, W, ...] with a and b inside W's region, prologueIndex
            // goes 2, 1, 0 and the description is (0, 2).
            if (computationClassName.startsWith("ScriptClassImpl_while")) {
                SourceCodeRegion currentComputationRegion = getResultSeriesRegion(computation);
                int prologueIndex = index;
                // Stops at the first preceding computation whose region is not contained, or at
                // the list start.
                for (; prologueIndex > 0; prologueIndex--) {
                    int testIndex = prologueIndex - 1;
                    SourceCodeRegion testResultRegion = getResultSeriesRegion(computations.get(testIndex));
                    if (!regionContains(currentComputationRegion, testResultRegion)) {
                        break;
                    }
                }
                loopsDescriptions.push(new WhileLoopDescription(prologueIndex, index));
                index++;
                continue;
            }
            // Same prologue search as for while, recorded as an extended if.
            if (computationClassName.startsWith("ScriptClassImpl_ifext")) {
                SourceCodeRegion currentComputationRegion = getResultSeriesRegion(computation);
                int prologueIndex = index;
                for (; prologueIndex > 0; prologueIndex--) {
                    int testIndex = prologueIndex - 1;
                    SourceCodeRegion testResultRegion = getResultSeriesRegion(computations.get(testIndex));
                    if (!regionContains(currentComputationRegion, testResultRegion)) {
                        break;
                    }
                }
                loopsDescriptions.push(new ExtendedIfDescription(prologueIndex, index));
                index++;
                continue;
            }
            // For opener: it has no condition prologue, so prologue and start index are both this
            // position.
            if (computationClassName.startsWith("ScriptClassImpl_for")) {
                FunContext funContext = (FunContext) ReflectionUtils.getFieldByName(computation, FOR_LOOP_FUNCONTEXT_FIELD);
                Object optionalVarName = ReflectionUtils.getFieldByName(computation, FOR_LOOP_VARNAME_FIELD);
                String varName;
                RuntimeSeries fromValue;
                RuntimeSeries toValue;
                RuntimeSeries stepValue;
                // When the third field is a String, it is the loop variable name and the range
                // values follow it. Otherwise the range values start one slot earlier and a random
                // UUID string serves as the variable name.
                if (optionalVarName instanceof String) {
                    varName = optionalVarName.toString();
                    fromValue = (RuntimeSeries) ReflectionUtils.getFieldByName(computation, FOR_LOOP_FROMVALUE_FIELD);
                    toValue = (RuntimeSeries) ReflectionUtils.getFieldByName(computation, FOR_LOOP_TOVALUE_FIELD);
                    stepValue = (RuntimeSeries) ReflectionUtils.getFieldByName(computation, FOR_LOOP_STEPVALUE_FIELD);
                } else {
                    varName = UUID.randomUUID().toString();
                    fromValue = (RuntimeSeries) ReflectionUtils.getFieldByName(computation, FOR_LOOP_SHORT_FROMVALUE_FIELD);
                    toValue = (RuntimeSeries) ReflectionUtils.getFieldByName(computation, FOR_LOOP_SHORT_TOVALUE_FIELD);
                    stepValue = (RuntimeSeries) ReflectionUtils.getFieldByName(computation, FOR_LOOP_SHORT_STEPVALUE_FIELD);
                }
                loopsDescriptions.push(new ForLoopDescription(funContext, index, varName, fromValue, toValue, stepValue));
                index++;
                continue;
            }
            // An end marker closes the most recently opened block because descriptions form a
            // stack. Nested blocks are thus replaced innermost first, and an outer block's stored
            // indices stay valid because every inner splice happens after them.
            if (computationClassName.startsWith("ScriptClassImpl_end")) {
                if (loopsDescriptions.isEmpty()) {
                    throw new Exception("Loop end without loop start item.");
                }
                OperationDescription loop = loopsDescriptions.pop();
                Computation substitution = null;
                int startIndex = loop.getStartIndex();
                int prologueIndex = loop.getPrologueIndex();
                // The body is everything strictly between the opener and this end marker, both
                // excluded.
                List<Computation> blockComputations = new ArrayList<>(computations.subList(startIndex + 1, index));
                Computation initialComputation = computations.get(startIndex);
                // The opener's output series becomes the substitution's output.
                RuntimeSeries initialOut = getOutSeries(initialComputation);

                switch (loop.getType()) {
                    case WHILE_LOOP:
                    case IF_EXTENDED:
                        List<Computation> condComputations = new ArrayList<>();
                        if (prologueIndex != startIndex) {
                            // The prologue computations run as the condition part, ahead of
                            // reading the condition series.
                            condComputations.addAll(computations.subList(prologueIndex, startIndex));
                        }
                        RuntimeSeries series = (RuntimeSeries) ReflectionUtils.getFieldByName(initialComputation, CONDITION_FIELD);
                        substitution = loop.getType() == OperationType.WHILE_LOOP ?
                            new WhileComputation(series, condComputations, blockComputations, initialOut) :
                            new IfExtComputation(series, condComputations, blockComputations, initialOut);
                        break;
                    case FOR_LOOP:
                        ForLoopDescription forLoop = (ForLoopDescription)loop;
                        substitution = new ForComputation(forLoop.getContext(), forLoop.getVarName(),
                            forLoop.getFromValue(), forLoop.getToValue(), forLoop.getStepValue(), blockComputations, initialOut);
                        break;
                }

                if (substitution != null) {
                    // Keeps everything before the prologue; a for block, whose skip flag is false,
                    // also keeps its opener. Example: [x, F, c, E, y] with F at 1 keeps [x, F],
                    // adds the ForComputation, then y, and index becomes 3. The while example [a,
                    // b, W, c, d, E, f] becomes [S, f] with index 1.
                    List<Computation> parsedComputations = new ArrayList<>(
                        computations.subList(0, prologueIndex + (loop.isSkipOperationInstruction() ? 0 : 1)));
                    parsedComputations.add(substitution);
                    int newIndex = parsedComputations.size();
                    parsedComputations.addAll(computations.subList(index + 1, computations.size()));
                    // index now points just past the substitution, at the element the loop yields
                    // next.
                    index = newIndex;
                    computations = parsedComputations;
                    continue;
                }
            }
            index++;
        }
        // A block opened without a matching end marker fails the whole patch.
        if (!loopsDescriptions.isEmpty()) {
            throw new Exception("Found unfinished loop(s)");
        }

        // Logs only when at least one block was collapsed.
        if (oldComputationsSize != computations.size()) {
            log.trace("Applied loops patch to script {}. New computations list size is {}, was {}", scriptName, computations.size(), oldComputationsSize);
        }
        return computations;
    }

    /**
     * Contained means the same source code id and bounds lying within the parent's bounds.
     */
    private static boolean regionContains(SourceCodeRegion parentRegion, SourceCodeRegion checkedRegion) {
        return Objects.equals(parentRegion.getSourceCodeId(), checkedRegion.getSourceCodeId())
                && boundsContains(parentRegion.getBounds(), checkedRegion.getBounds());
    }

    private static boolean boundsContains(SourceCodeRegion.Bounds parentBounds, SourceCodeRegion.Bounds checkedBounds) {
        // Missing bounds count as not contained, which ends a prologue scan.
        if (parentBounds == null || checkedBounds == null) {
            return false;
        }
        long parentStartPosition = getLinearPosition(parentBounds.getBeginLine(), parentBounds.getBeginChar());
        long parentEndPosition = getLinearPosition(parentBounds.getEndLine(), parentBounds.getEndChar());
        long checkedStartPosition = getLinearPosition(checkedBounds.getBeginLine(), checkedBounds.getBeginChar());
        long checkedEndPosition = getLinearPosition(checkedBounds.getEndLine(), checkedBounds.getEndChar());

        // Both endpoints must fall inside the parent range, endpoints inclusive. Example: parent
        // 2:0 to 4:10 maps to 2_000_000..4_000_010, and child 3:5 to 3:9 maps to
        // 3_000_005..3_000_009, so it is contained.
        return checkedStartPosition >= parentStartPosition && checkedStartPosition <= parentEndPosition &&
            checkedEndPosition >= parentStartPosition && checkedEndPosition <= parentEndPosition;
    }

    private static long getLinearPosition(int line, int position) {
        // MAX_LINE_LENGTH is a long, so the product is computed in long arithmetic and large line
        // numbers do not overflow int.
        return line * MAX_LINE_LENGTH + position;
    }

    @NotNull
    public static SourceCodeRegion getResultSeriesRegion(Computation computation)
        throws Exception
    {
        RuntimeSeries series = getOutSeries(computation);
        // A region is read only from a series whose class simple name is Series. Any other series
        // type throws, which aborts the whole patch in apply.
        if ("Series".equals(series.getClass().getSimpleName())) {
            return (SourceCodeRegion) ReflectionUtils.getFieldByName(series, "region");
        }
        throw new Exception("Unable to detect source code region for the computation");
    }

    private static RuntimeSeries getOutSeries(Computation computation)
        throws NoSuchFieldException, IllegalAccessException, InvocationTargetException
    {
        try {
            // getMethod finds only public methods, inherited ones included. When there is none,
            // the result series is read from the arg$1 field instead.
            Method method = computation.getClass().getMethod("getOutSeries");
            method.setAccessible(true);
            return (RuntimeSeries) method.invoke(computation);
        } catch (NoSuchMethodException e) {
            return (RuntimeSeries) ReflectionUtils.getFieldByName(computation, RESULT_SERIES_FIELD);
        }
    }

    private ScriptPatcher() {
        // noop
    }

    private enum OperationType {
        WHILE_LOOP,
        FOR_LOOP,
        IF_EXTENDED
    }

    /**
     * One open block on the scan stack, recording where its condition prologue begins and where
     * its opener sits in the current list.
     */
    private static class OperationDescription {
        private final OperationType type;
        private final int prologueIndex;
        private final int startIndex;
        /**
         * When true, the opener is dropped when the block is spliced. While and extended if set it
         * to true; for sets it to false, so its opener stays in front of the ForComputation.
         */
        private final boolean skipOperationInstruction;

        public OperationDescription(OperationType type, int prologueIndex, int startIndex, boolean skipOperationInstruction) {
            this.type = type;
            this.prologueIndex = prologueIndex;
            this.startIndex = startIndex;
            this.skipOperationInstruction = skipOperationInstruction;
        }

        public OperationType getType() {
            return type;
        }

        public int getPrologueIndex() {
            return prologueIndex;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public boolean isSkipOperationInstruction() {
            return skipOperationInstruction;
        }
    }

    private static class WhileLoopDescription extends OperationDescription {

        public WhileLoopDescription(int prologueIndex, int startIndex) {
            super(OperationType.WHILE_LOOP, prologueIndex, startIndex, true);
        }
    }

    private static class ExtendedIfDescription extends OperationDescription {

        public ExtendedIfDescription(int prologueIndex, int startIndex) {
            super(OperationType.IF_EXTENDED, prologueIndex, startIndex, true);
        }
    }

    private static class ForLoopDescription extends OperationDescription {
        private final FunContext context;
        private final String varName;
        private final RuntimeSeries fromValue;
        private final RuntimeSeries toValue;
        private final RuntimeSeries stepValue;

        public ForLoopDescription(FunContext context, int startIndex, String varName, RuntimeSeries fromValue, RuntimeSeries toValue,
            RuntimeSeries stepValue)
        {
            // A for block has no prologue, so the prologue index equals the start index.
            super(OperationType.FOR_LOOP, startIndex, startIndex, false);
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
}
