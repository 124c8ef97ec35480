/*
 * Stand-in for the study library's function (outside code that can't be had here): one computed
 * series, such as a study line or the price it reads.
 */
package com.fenvetro.dxst.api;

import java.util.List;

public interface IFunction {
    /** The functions whose values this one reads. */
    List<IFunction> getChildFunctions();

    /** How many items before the current one this function's own formula reads. */
    int getOwnPastOffset();

    /** How many more items of history the function wants before its values settle. */
    int getPrefetchSize();

    /**
     * The value at a trade item index, NaN where there is none. A function may keep state between
     * calls, so a pass asks for increasing indexes.
     */
    double getValue(int index);
}
