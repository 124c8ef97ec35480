/*
 * Reflection helpers for the patcher. They find the series a computation writes to, read that
 * series' source code region, and test whether one region lies inside another by folding each pair
 * of line and character into one ordered long value.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.patcher;

import com.fenvetro.dxchartpro.utils.ReflectionUtils;
import com.fenvetro.dxsp.ji.Computation;
import com.fenvetro.dxsp.ji.RuntimeSeries;
import com.fenvetro.dxsp.source.SourceCodeRegion;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class ScriptPatcherUtils {

    /**
     * The number of bits reserved for the character part of a linear position; the line number is
     * shifted above them.
     */
    private static final long LINE_NUMBER_BITS_SHIFT = 20;

    private static final String RECURSIVE_SERIES_CLASSNAME = "RecursiveSeriesAssignComputation";
    private static final String SERIES_CLASSNAME = "Series";

    private static final String RESULT_SERIES_FIELD = "arg$1";
    private static final String RECURSIVE_SERIES_RESULT_FIELD = "recursiveSeries";
    private static final String REGION_FIELD = "region";
    /**
     * Series where resulting data is stored
     */
    private static final String OUT_FIELD = "out";

    @NotNull
    public static SourceCodeRegion getResultSeriesRegion(Computation computation) throws Exception {
        try {
            RuntimeSeries series = getOutSeries(computation);
            if (SERIES_CLASSNAME.equals(series.getClass().getSimpleName())) {
                return (SourceCodeRegion) ReflectionUtils.getFieldByName(series, REGION_FIELD);
            }
        } catch (NoSuchFieldException e) {
            throw new Exception(String.format("Unable to get result region, computation of type %s", computation.getClass().getSimpleName()), e);
        }

        throw new Exception("Unable to detect source code region for the computation");
    }

    /**
     * Tries, in order, the recursiveSeries field of a recursive assign computation, a public
     * getOutSeries method (getMethod sees only public ones, inherited ones included), then the
     * arg$1 field, and then the out field. If out is missing too, its NoSuchFieldException reaches
     * the caller.
     */
    static RuntimeSeries getOutSeries(Computation computation) throws NoSuchFieldException, IllegalAccessException, InvocationTargetException {
        try {
            if (RECURSIVE_SERIES_CLASSNAME.equals(computation.getClass().getSimpleName())) {
                return (RuntimeSeries) ReflectionUtils.getFieldByName(computation, RECURSIVE_SERIES_RESULT_FIELD);
            }

            Method method = computation.getClass().getMethod("getOutSeries");
            method.setAccessible(true);
            return (RuntimeSeries) method.invoke(computation);
        } catch (NoSuchMethodException e) {
            try {
                return (RuntimeSeries) ReflectionUtils.getFieldByName(computation, RESULT_SERIES_FIELD);
            } catch (NoSuchFieldException e2) {
                return (RuntimeSeries) ReflectionUtils.getFieldByName(computation, OUT_FIELD);
            }
        }

    }

    /**
     * The method checks if {@code parentRegion} contains (i.e. entirely includes) {@code checkedRegion}.
     *
     * @param parentRegion  the region that probably contains the {@code checkedRegion}
     * @param checkedRegion the region that probably entirely enters the {@code parentRegion}
     * @return {@code true} if the {@code parentRegion} entirely includes {@code checkedRegion}, {@code false} otherwise.
     */
    static boolean regionContains(@NotNull SourceCodeRegion parentRegion, @NotNull SourceCodeRegion checkedRegion) {
        // Regions from different source code ids never contain each other, whatever their bounds
        // are.
        return Objects.equals(parentRegion.getSourceCodeId(), checkedRegion.getSourceCodeId()) &&
            boundsContains(parentRegion.getBounds(), checkedRegion.getBounds());
    }

    static boolean boundsContains(SourceCodeRegion.Bounds parentBounds, SourceCodeRegion.Bounds checkedBounds) {
        // Missing bounds on either side count as not contained.
        if (parentBounds == null || checkedBounds == null) {
            return false;
        }

        long parentStartPosition = getLinearPosition(parentBounds.getBeginLine(), parentBounds.getBeginChar());
        long parentEndPosition = getLinearPosition(parentBounds.getEndLine(), parentBounds.getEndChar());

        long checkedStartPosition = getLinearPosition(checkedBounds.getBeginLine(), checkedBounds.getBeginChar());
        long checkedEndPosition = getLinearPosition(checkedBounds.getEndLine(), checkedBounds.getEndChar());

        // Both ends are inclusive, so a region contains itself.
        return checkedStartPosition >= parentStartPosition && checkedEndPosition <= parentEndPosition;
    }

    private static long getLinearPosition(int line, int position) {
        return ((long) line << LINE_NUMBER_BITS_SHIFT) + position;
    }

    private ScriptPatcherUtils() { // This is a utility class and cannot be instantiated
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
