package com.fenvetro.dxchartpro.indicator.api;

import java.util.Arrays;
import java.util.Collection;

/**
 * Stores information about enum input for {@link IndicatorDescription}.
 *
 * @param <M> the type of the indicator input
 * @see IndicatorDescription
 */
public final class EnumIndicatorInputDescription<M extends Enum<M>> extends IndicatorInputDescription<M> {

    private final Collection<M> values;

    /**
     * Creates new {@link EnumIndicatorInputDescription}.
     *
     * @param id           a string, which will be stored as {@code this}-s {@code id}.
     * @param name         a string, which will be stored as {@code this}-s {@code name}.
     * @param description  a string, which will be stored as {@code this}-s {@code description}.
     * @param url          a string, which will be stored as {@code this}-s {@code url}.
     * @param relateTo     a string, which will be stored as {@code this}-s {@code relateTo}.
     * @param type         a runtime type for {@code this}-s {@code defaultValue} and all {@code this} possible values.
     * @param defaultValue a default value for {@code this}.
     * @param values       a collection of possible values for {@code this}.
     */
    @SuppressWarnings("varargs")
    public EnumIndicatorInputDescription(String id, String name, String description, String url, String relateTo,
                                         Class<? extends M> type, M defaultValue, M... values) {
        // The varargs array is wrapped by Arrays.asList, so later writes to the array show through
        // in getValues.
        this(id, name, description, url, relateTo, type, defaultValue, Arrays.asList(values));
    }

    /**
     * Creates new {@link EnumIndicatorInputDescription}.
     *
     * @param id           a string, which will be stored as {@code this}-s {@code id}.
     * @param name         a string, which will be stored as {@code this}-s {@code name}.
     * @param description  a string, which will be stored as {@code this}-s {@code description}.
     * @param url          a string, which will be stored as {@code this}-s {@code url}.
     * @param relateTo     a string, which will be stored as {@code this}-s {@code relateTo}.
     * @param type         a runtime type for {@code this}-s {@code defaultValue} and all {@code this} possible values.
     * @param defaultValue a default value for {@code this}.
     * @param values       a collection of possible values for {@code this}.
     */
    public EnumIndicatorInputDescription(String id, String name, String description, String url, String relateTo, Class<? extends M> type, M defaultValue, Collection<M> values) {
        // Every value must be an instance of type, and the default must be one of the values, else
        // IllegalArgumentException.
        super(id, name, description, url, relateTo, type, defaultValue);
        boolean contains = false;
        for (M value : values) {
            if (!type.isAssignableFrom(value.getClass()))
                throw new IllegalArgumentException("Wrong value " + value + " for class " + type.getSimpleName());
            // Compared by identity, which is enough for enum constants.
            contains |= (value == defaultValue);
        }
        // An empty values collection always fails here, since the default cannot be among them.
        if (!contains)
            throw new IllegalArgumentException("Default value " + defaultValue + " is not among the values " + values.toString());
        // The collection is kept as passed, without a copy.
        this.values = values;
    }

    /**
     * Returns all possible values for {@code this}.
     *
     * @return possible values for {@code this}.
     */
    public Collection<M> getValues() {
        return values;
    }

}
