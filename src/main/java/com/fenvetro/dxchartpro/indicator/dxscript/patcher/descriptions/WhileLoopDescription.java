/*
 * Marks a while loop patch at the given prologue and start indices and skips the operation
 * instruction.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.patcher.descriptions;

public class WhileLoopDescription extends PatchOperationDescription {

    public WhileLoopDescription(int prologueIndex, int startIndex) {
        super(PatchOperationType.WHILE_LOOP, prologueIndex, startIndex, true);
    }
}
