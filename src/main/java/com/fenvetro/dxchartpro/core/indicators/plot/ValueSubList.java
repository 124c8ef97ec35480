/*
 * A read-through window over another ValueList whose start offset is read from a supplier on every
 * call. With 100 underlying elements and an offset of 40, getCount returns 60 and getElement(0)
 * reads element 40. Reads are shifted by the offset.
 */
package com.fenvetro.dxchartpro.core.indicators.plot;

import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.function.IntSupplier;

import org.jetbrains.annotations.Nullable;

/**
 * An implementation of {@code ValueList} that is a subinterval of another {@code ValueList}
 * @param <E> element type
 */
public final class ValueSubList<E> implements ValueList<E> {
    private final ValueList<E> list;
    private final IntSupplier startIndexSupplier;

    private int getSublistOffset() {
        return startIndexSupplier.getAsInt();
    }

    @Override
    public int getCount() {
        return list.getCount() - getSublistOffset();
    }

    @Override
    public E getElement(int i) {
        int absoluteIndex = i + getSublistOffset();
        return list.getElement(absoluteIndex);
    }

    @Override
    @Nullable
    public ChartColor getCustomElementColor(int i) {
        int absoluteIndex = i + getSublistOffset();
        return list.getCustomElementColor(absoluteIndex);
    }

    /**
     * The index passes through without the offset added, so callers give an absolute index in the
     * underlying list.
     */
    @Override
    public void setPlotValue(Object value, int index) {
        ((ValueList)list).setPlotValue(value, index);
    }

    public ValueSubList(ValueList<E> list, IntSupplier startIndexSupplier) {
        this.list = list;
        this.startIndexSupplier = startIndexSupplier;
    }

    public ValueList<E> getList() {
        return list;
    }

    public IntSupplier getStartIndexSupplier() {
        return startIndexSupplier;
    }
}
