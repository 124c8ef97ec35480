package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * An enum setting of a drawing; a change fires CHANGED.
 */
public class EnumModelImpl<E extends Enum<E>> extends SimpleModel<DrawingEvent> implements EnumModel<E> {

    private E value;

    public EnumModelImpl(E value) {
        // Rejecting null here ensures that getDeclaringClass in getValues always has a constant to
        // work from.
        this.value = Objects.requireNonNull(value);
    }

    @Override
    public E getValue() {
        return value;
    }

    @Override
    public void setValue(E value) {
        this.value = Objects.requireNonNull(value);
        // Fires even when the same constant is set again.
        fireModelChanged(DrawingEvent.CHANGED);
    }

    @Override
    @SuppressWarnings("unchecked")
    public E[] getValues(Predicate<E> filter) {
        // getDeclaringClass is used instead of getClass because a constant with a body is a
        // subclass; it yields the enum type itself.
        return Arrays.stream(value.getDeclaringClass().getEnumConstants())
            .filter(filter)
            .toArray(n -> (E[]) java.lang.reflect.Array.newInstance(value.getDeclaringClass(), n));
    }

    @Override
    public void fireModelChanged() {
        fireModelChanged(DrawingEvent.CHANGED);
    }

    @Override
    @SuppressWarnings("unchecked")
    public EnumModelImpl<E> clone() throws CloneNotSupportedException {
        return (EnumModelImpl<E>) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        // Comparing with == is enough because each enum constant exists once.
        return o instanceof EnumModelImpl && ((EnumModelImpl<?>) o).value == value;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
