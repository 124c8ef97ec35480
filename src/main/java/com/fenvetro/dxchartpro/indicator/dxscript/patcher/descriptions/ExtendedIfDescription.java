/*
 * Records where an extended if operation sits, with its prologue and start indices and an else
 * index that stays -1 until setElseIndex is called.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.patcher.descriptions;

public class ExtendedIfDescription extends PatchOperationDescription {

    private int elseIndex = -1;

    public ExtendedIfDescription(int prologueIndex, int startIndex) {
        super(PatchOperationType.IF_EXTENDED, prologueIndex, startIndex, true);
    }

    public int getElseIndex() {
        return elseIndex;
    }

    public void setElseIndex(int elseIndex) {
        this.elseIndex = elseIndex;
    }
}
