/*
 * Holds the data shared by every patch operation: its kind, two instruction indices and whether
 * the operation instruction itself is skipped. All four fields are final and are set once in the
 * constructor, and the subclasses fix the type and the skip flag.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.patcher.descriptions;

public class PatchOperationDescription {

    private final PatchOperationType type;
    private final int prologueIndex;
    private final int startIndex;
    private final boolean skipOperationInstruction;

    public PatchOperationDescription(PatchOperationType type, int prologueIndex, int startIndex, boolean skipOperationInstruction) {
        this.type = type;
        this.prologueIndex = prologueIndex;
        this.startIndex = startIndex;
        this.skipOperationInstruction = skipOperationInstruction;
    }

    public PatchOperationType getType() {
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
