/*
 * Rewrites the flat computation list of a script process so that each while, for and extended-if
 * block becomes a single computation that holds its body. Items are reached by reflection and
 * recognised by their simple class names. updateComputations scans the list with a stack of block
 * descriptions: start items push a description, an elseext marks the innermost extended if, and an
 * end pops a description, builds the replacement from the items in between and collapses that span
 * into it. Inner blocks end first, so they are already single items by the time their enclosing
 * block is collapsed.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.patcher;

import com.fenvetro.dxchartpro.indicator.dxscript.patcher.computations.ForComputation;
import com.fenvetro.dxchartpro.indicator.dxscript.patcher.computations.IfExtComputation;
import com.fenvetro.dxchartpro.indicator.dxscript.patcher.computations.IfExtComputationKt;
import com.fenvetro.dxchartpro.indicator.dxscript.patcher.computations.WhileComputation;
import com.fenvetro.dxchartpro.indicator.dxscript.patcher.descriptions.ExtendedIfDescription;
import com.fenvetro.dxchartpro.indicator.dxscript.patcher.descriptions.ForLoopDescription;
import com.fenvetro.dxchartpro.indicator.dxscript.patcher.descriptions.PatchOperationDescription;
import com.fenvetro.dxchartpro.indicator.dxscript.patcher.descriptions.PatchOperationType;
import com.fenvetro.dxchartpro.indicator.dxscript.patcher.descriptions.WhileLoopDescription;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.CompositeComputation;
import com.fenvetro.dxchartpro.utils.ReflectionUtils;
import com.fenvetro.dxsp.Process;
import com.fenvetro.dxsp.ji.Computation;
import com.fenvetro.dxsp.ji.FunContext;
import com.fenvetro.dxsp.ji.RuntimeSeries;
import com.fenvetro.dxsp.source.SourceCodeRegion;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class represents `DxScript` patcher.<br>
 * The class processes the original Computation and replaces the following `DxScript` classes:<ul>
 * <li> {@code ScriptClassImpl_ifext}
 * <li> {@code ScriptClassImpl_elseext}
 * <li> {@code ScriptClassImpl_for}
 * <li> {@code ScriptClassImpl_while}
 * <li> {@code ScriptClassImpl_end}
 * </ul>
 * with {@link WhileComputation}, {@link ForComputation} and {@link IfExtComputation}.
 */
public final class ScriptPatcher {

    private static final Logger log = LoggerFactory.getLogger(ScriptPatcher.class);

    /**
     * The name of the field in a {@code ScriptClassImpl_while} or {@code ScriptClassImpl_ifext} which stores the condition expression.
     */
    private static final String CONDITION_FIELD = "arg$2";
    /**
     * The name of the field in a {@code ScriptClassImpl_for} which stores the "for" loops information.
     */
    private static final String FOR_LOOP_FUNCONTEXT_FIELD = "arg$2";
    @VisibleForTesting
    static final String COMPUTATION_FIELD = "computation";
    @VisibleForTesting
    static final String COMPUTATIONS_FIELD = "computations";

    private static final String COMPOSITE_COMPUTATION_CLASSNAME = "CompositeComputation";
    private static final String PROCESS_CLASSNAME = "ProcessImpl";
    private static final String SCRIPT_IFEXT_CLASSNAME = "ScriptClassImpl_ifext";
    private static final String SCRIPT_ELSE_CLASSNAME = "ScriptClassImpl_elseext";
    @VisibleForTesting
    static final String SCRIPT_FOR_CLASSNAME = "ScriptClassImpl_for";
    private static final String SCRIPT_WHILE_CLASSNAME = "ScriptClassImpl_while";
    private static final String SCRIPT_END_CLASSNAME = "ScriptClassImpl_end";
    @VisibleForTesting
    static final String FOUND_UNFINISHED_BLOCK_MSG = "Found unfinished block(s)";
    @VisibleForTesting
    static final String TOO_MANY_ENDS_MSG = "Found block end without loop/`ifext` start item.";
    @VisibleForTesting
    static final String ELSE_WITHOUT_IFEXT_MSG = "Found `elseext` without `ifext` start item.";

    /**
     * Any failure is logged with the script's simple name and is not rethrown. The process field
     * is replaced only after a full scan succeeds, so after a failure it still holds its previous
     * composite.
     */
    public static void apply(Process process) {
        try {
            internalApply(process);
        } catch (Exception e) {
            log.error("Error applying loops patch. Script name {}", process.getMeta().getSimpleName(), e);
        }
    }

    @VisibleForTesting
    static void internalApply(Process process) throws Exception {
        // Other process types, and processes whose computation is missing or is not a composite,
        // are left as they are and raise no error. Classes are matched by simple name alone.
        if (!PROCESS_CLASSNAME.equals(process.getClass().getSimpleName())) {
            return;
        }

        Computation processComputation = (Computation) ReflectionUtils.getFieldByName(process, COMPUTATION_FIELD);
        if (processComputation == null ||
            !COMPOSITE_COMPUTATION_CLASSNAME.equals(processComputation.getClass().getSimpleName())) {
            return;
        }

        String scriptName = process.getMeta().getSimpleName();
        List<Computation> computations = updateComputations(scriptName, processComputation);

        ReflectionUtils.setFieldByName(process, COMPUTATION_FIELD, new CompositeComputation(computations));
    }


    @NotNull
    private static List<Computation> updateComputations(String scriptName, Computation processComputation) throws Exception {
        // This is the list that is edited below. Substitutions and removals change its size, which
        // is why the loop bound is read again on each pass and the old size is kept for the trace
        // log.
        List<Computation> computations = (List<Computation>) ReflectionUtils.getFieldByName(processComputation, COMPUTATIONS_FIELD);
        int oldComputationsSize = computations.size();

        // Holds the open blocks, innermost on top, and each entry keeps the indices its end item
        // will need.
        Deque<PatchOperationDescription> blockDescriptions = new ArrayDeque<>();

        for (int index = 0; index < computations.size(); ++index) {
            Computation computation = computations.get(index);
            String computationClassName = computation.getClass().getSimpleName();

            if (computationClassName.startsWith(SCRIPT_WHILE_CLASSNAME) || computationClassName.startsWith(SCRIPT_IFEXT_CLASSNAME)) {
                // Next we will replace single-instruction "while/ifext" cycle with the "new" cycle that contains all instructions in its region
                int prologueIndex = getPrologueIndex(computation, index, computations);

                // The description keeps both the prologue index, where the condition items start,
                // and the index of the start item itself.
                blockDescriptions.push(computationClassName.startsWith(SCRIPT_WHILE_CLASSNAME) ?
                    new WhileLoopDescription(prologueIndex, index) :
                    new ExtendedIfDescription(prologueIndex, index));
            } else if (computationClassName.startsWith(SCRIPT_FOR_CLASSNAME)) {
                // A for item's loop information is read from its context field, and no prologue
                // scan is done for it.
                FunContext funContext = (FunContext) ReflectionUtils.getFieldByName(computation, FOR_LOOP_FUNCONTEXT_FIELD);

                blockDescriptions.push(ForLoopDescription.create(funContext, index, computation));
            } else if (computationClassName.startsWith(SCRIPT_ELSE_CLASSNAME)) {
                processBlockElse(blockDescriptions, index);
            } else if (computationClassName.startsWith(SCRIPT_END_CLASSNAME)) {
                // Processing an end collapses the block and returns the position of its
                // replacement. The loop's increment then resumes at the item that followed the
                // end, which has now shifted left.
                index = processBlockEnd(blockDescriptions, computations, index);
            }
        }

        // A start item with no matching end leaves a description on the stack, so the whole patch
        // fails instead of returning a half-converted list.
        if (!blockDescriptions.isEmpty()) {
            throw new Exception(FOUND_UNFINISHED_BLOCK_MSG); // Unable to process stack
        }

        if (oldComputationsSize != computations.size()) {
            log.trace("Applied loops patch to script {}. New computations list size is {}, was {}", scriptName, computations.size(), oldComputationsSize);
        }

        return computations;
    }

    /**
     * Only the top of the stack is checked, so an elseext belongs to the innermost open block, and
     * that block must be an extended if. A second elseext for the same block overwrites the
     * recorded index.
     */
    private static void processBlockElse(Deque<PatchOperationDescription> blockDescriptions, int index) throws Exception {
        PatchOperationDescription operation = blockDescriptions.peek();
        if (operation == null || operation.getType() != PatchOperationType.IF_EXTENDED) {
            throw new Exception(ELSE_WITHOUT_IFEXT_MSG); // Unable to process stack
        }

        ((ExtendedIfDescription) operation).setElseIndex(index);
    }

    /**
     * Collapses the block on top of the stack, which the end item at index closes, into one
     * computation and returns the index where that computation now sits.
     */
    private static int processBlockEnd(Deque<PatchOperationDescription> blockDescriptions,
                                       List<Computation> computations, int index) throws Exception {
        if (blockDescriptions.isEmpty()) {
            throw new Exception(TOO_MANY_ENDS_MSG); // Unable to process stack
        }

        PatchOperationDescription operation = blockDescriptions.pop();
        Computation substitution = null;

        int startIndex = operation.getStartIndex();
        // The body is copied because this range is cleared from the source list during the
        // substitution. For start 5 and end 9 it holds items 6 to 8, leaving out both the start
        // item and the end item.
        List<Computation> blockComputations = new ArrayList<>(computations.subList(startIndex + 1, index));
        RuntimeSeries initialOut = ScriptPatcherUtils.getOutSeries(computations.get(startIndex));

        switch (operation.getType()) {
            case WHILE_LOOP:
            case IF_EXTENDED: {
                List<Computation> condComputations = getConditionComputations(computations, operation, startIndex);

                // The condition series comes from the start item's field, and the prologue items
                // before the start item, if there are any, are passed alongside it.
                RuntimeSeries series = (RuntimeSeries) ReflectionUtils.getFieldByName(computations.get(startIndex), CONDITION_FIELD);
                if (operation.getType() == PatchOperationType.WHILE_LOOP) {
                    substitution = new WhileComputation(series, condComputations, blockComputations, initialOut);
                } else {
                    int elseIndex = ((ExtendedIfDescription) operation).getElseIndex();
                    // The else index is made relative to the body. With start 5 and the elseext at
                    // 8, the body begins at 6, so the elseext is body item 2. An index of -1 is
                    // treated as no elseext.
                    substitution = new IfExtComputation(series, condComputations, blockComputations, initialOut,
                        elseIndex == -1 ? IfExtComputationKt.UNDEFINED_ELSE_INDEX : (elseIndex - startIndex - 1));
                }

                break;
            }
            case FOR_LOOP: {
                ForLoopDescription forLoop = (ForLoopDescription) operation;
                substitution = new ForComputation(forLoop.getContext(), forLoop.getVarName(), forLoop.getFromValue(),
                    forLoop.getToValue(), forLoop.getStepValue(), blockComputations, initialOut);

                break;
            }
        }

        // A type that matches no case leaves substitution null. makeSubstitution then returns
        // index unchanged and the block's items stay in place.
        index = makeSubstitution(computations, substitution, operation, index);

        return index;
    }

    @NotNull
    private static List<Computation> getConditionComputations(List<Computation> computations,
                                                              PatchOperationDescription operation, int startIndex) {
        // The prologue items run from the prologue index up to, but not including, the start item.
        // They are copied because the substitution overwrites or clears the list from the
        // prologue, or the item after it, onward.
        int prologueIndex = operation.getPrologueIndex();
        if (prologueIndex != startIndex) {
            // If prologueIndex == the while operation index then it's using the single-instruction condition
            return new ArrayList<>(computations.subList(prologueIndex, startIndex));
        } else {
            return Collections.emptyList();
        }
    }

    private static int makeSubstitution(List<Computation> sourceComputations, Computation substitution,
                                        PatchOperationDescription operation, int index) {
        if (substitution == null) {
            return index;
        }

        // When the description asks to skip its operation instruction, the replacement takes the
        // prologue slot itself, and otherwise the slot after it. For example, with prologue 3, end
        // 9 and no skip, the replacement goes to 4, items 5 through 9 are removed, including the
        // end item, and 4 is returned.
        int position = operation.getPrologueIndex() + (operation.isSkipOperationInstruction() ? 0 : 1);
        sourceComputations.set(position, substitution);
        // Remove redundant computations
        sourceComputations.subList(position + 1, index + 1).clear();

        // Return updated index of the loop-end operation definition after substitution
        return position;
    }

    /**
     * Walks backwards from the start item while the preceding item's result region lies inside the
     * start item's own result region, and returns the first index of that run. With start 5, where
     * items 4 and 3 fall inside and item 2 does not, the result is 3. If item 4 is outside, the
     * result is 5, meaning there is no prologue. The walk stops at index 0 at the latest and
     * throws when any region it visits cannot be found.
     */
    private static int getPrologueIndex(Computation computation, int index, List<Computation> computations) throws Exception {
        SourceCodeRegion currentComputationRegion = ScriptPatcherUtils.getResultSeriesRegion(computation);

        int prologueIndex;
        for (prologueIndex = index; prologueIndex > 0; --prologueIndex) {
            SourceCodeRegion testResultRegion = ScriptPatcherUtils.getResultSeriesRegion(computations.get(prologueIndex - 1));
            if (!ScriptPatcherUtils.regionContains(currentComputationRegion, testResultRegion)) {
                break;
            }
        }

        return prologueIndex;
    }

    private ScriptPatcher() { // This is a utility class and cannot be instantiated
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
