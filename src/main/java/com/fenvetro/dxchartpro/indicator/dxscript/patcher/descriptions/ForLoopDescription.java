/*
 * Captures a for loop for patching by reading its loop variable and bounds out of a Computation
 * through reflection. The static create method picks one of two field layouts, depending on
 * whether the computation holds a String loop-variable name. It then passes the FunContext, the
 * start index and the three RuntimeSeries to the private constructor, and the getters only return
 * them.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.patcher.descriptions;

import com.fenvetro.dxchartpro.utils.ReflectionUtils;
import com.fenvetro.dxsp.ji.Computation;
import com.fenvetro.dxsp.ji.FunContext;
import com.fenvetro.dxsp.ji.RuntimeSeries;

import java.util.UUID;

public class ForLoopDescription extends PatchOperationDescription {

    /**
     * These are the field names read by reflection when the computation carries a String loop
     * variable name; each bound sits one field later than in the short layout below.
     */
    private static final String FOR_LOOP_VARNAME_FIELD = "arg$3";
    private static final String FOR_LOOP_FROMVALUE_FIELD = "arg$4";
    private static final String FOR_LOOP_TOVALUE_FIELD = "arg$5";
    private static final String FOR_LOOP_STEPVALUE_FIELD = "arg$6";

    /** Field names used when the computation carries no loop variable name. */
    private static final String FOR_LOOP_SHORT_FROMVALUE_FIELD = "arg$3";
    private static final String FOR_LOOP_SHORT_TOVALUE_FIELD = "arg$4";
    private static final String FOR_LOOP_SHORT_STEPVALUE_FIELD = "arg$5";

    private final FunContext context;

    private final String varName;
    private final RuntimeSeries fromValue;
    private final RuntimeSeries toValue;
    private final RuntimeSeries stepValue;

    private ForLoopDescription(FunContext context, int start, String varName, RuntimeSeries fromValue, RuntimeSeries toValue, RuntimeSeries stepValue) {
        // The start index serves as both prologue and start index, and false means the operation
        // instruction is not skipped, unlike the while and extended if descriptions.
        super(PatchOperationType.FOR_LOOP, start, start, false);
        this.context = context;
        this.varName = varName;
        this.fromValue = fromValue;
        this.toValue = toValue;
        this.stepValue = stepValue;
    }

    /**
     * Throws NoSuchFieldException or IllegalAccessException from the reflective reads, and a
     * ClassCastException if a non-null bounds field is not a RuntimeSeries.
     */
    public static ForLoopDescription create(FunContext context, int start, Computation computation) throws NoSuchFieldException, IllegalAccessException {
        // This lookup decides the layout: if the arg$3 field holds a String, that String is the
        // variable name; otherwise the same field is read again as the from value.
        Object optionalVarName = ReflectionUtils.getFieldByName(computation, FOR_LOOP_VARNAME_FIELD);

        String varName;
        RuntimeSeries fromValue;
        RuntimeSeries toValue;
        RuntimeSeries stepValue;
        if (optionalVarName instanceof String) {
            varName = optionalVarName.toString();
            fromValue = (RuntimeSeries) ReflectionUtils.getFieldByName(computation, FOR_LOOP_FROMVALUE_FIELD);
            toValue = (RuntimeSeries) ReflectionUtils.getFieldByName(computation, FOR_LOOP_TOVALUE_FIELD);
            stepValue = (RuntimeSeries) ReflectionUtils.getFieldByName(computation, FOR_LOOP_STEPVALUE_FIELD);
        } else {
            // With no name in the computation, a random UUID string becomes the variable name, so
            // each unnamed loop gets a distinct one.
            varName = UUID.randomUUID().toString();
            fromValue = (RuntimeSeries) ReflectionUtils.getFieldByName(computation, FOR_LOOP_SHORT_FROMVALUE_FIELD);
            toValue = (RuntimeSeries) ReflectionUtils.getFieldByName(computation, FOR_LOOP_SHORT_TOVALUE_FIELD);
            stepValue = (RuntimeSeries) ReflectionUtils.getFieldByName(computation, FOR_LOOP_SHORT_STEPVALUE_FIELD);
        }

        return new ForLoopDescription(context, start, varName, fromValue, toValue, stepValue);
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
