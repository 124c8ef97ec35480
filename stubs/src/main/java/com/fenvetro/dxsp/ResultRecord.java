/*
 * Stand-in for the dxScript engine's result record (outside code that can't be had here): a script
 * output, either a value series or a record of named fields.
 */
package com.fenvetro.dxsp;

import com.fenvetro.dxsp.type.ValueType;

import java.util.List;

public interface ResultRecord {
    ValueType getType();

    /** The field of a record output by name, or null. */
    ResultRecord getField(String name);

    List<ResultRecord> getFields();

    /** The name the output was assigned to in the script, empty for an unnamed output. */
    String getGeneratedName();

    /** The values of a non-record output, or null. */
    ResultSeries getSeries();

    boolean isConst();

    boolean isValueAvailable();

    int getPrefetch();
}
