package com.fenvetro.dxchartpro.drawing;

import java.util.function.Predicate;

/**
 * A setting holding one constant of an enum.
 */
public interface EnumModel<E extends Enum<E>> {
    /**
     * Never null in EnumModelImpl, which rejects null in both the constructor and the setter.
     */
    E getValue();

    void setValue(E value);

    /**
     * The constants of the enum that pass the filter, in declaration order.
     */
    E[] getValues(Predicate<E> filter);
}
