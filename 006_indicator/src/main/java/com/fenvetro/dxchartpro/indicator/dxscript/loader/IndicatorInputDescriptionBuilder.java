/*
 * Collects an indicator input's id, name, description and related target through the inherited
 * builder state, then records one typed default value whose runtime class decides which
 * IndicatorInputDescription subtype build returns. Each setDefaultValue overload overwrites the
 * single defaultValue field, so only the last call counts. Numeric, enum and user-enum defaults
 * are wrapped in private value holders that carry the extra flags or option sets the matching
 * description needs. build needs a non-null default to have been set, and throws
 * UnsupportedOperationException for any stored class it does not recognise.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.loader;

import com.fenvetro.dxchartpro.indicator.api.BooleanIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.ColorIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.DateIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.EnumIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.FractionalIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadataBuilder;
import com.fenvetro.dxchartpro.indicator.api.IntegerIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.PositiveIntegerIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.StringIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.TimeIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.UserEnumIndicatorInputDescription;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.google.common.base.Preconditions;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

/**
 * Builder with methods for setting metadata of indicator input description.<br/>
 * Sets up default value tightly to the type of parameter to eliminate type mismatch.
 */
public final class IndicatorInputDescriptionBuilder
    extends IndicatorMetadataBuilder<IndicatorInputDescriptionBuilder>
{
    /**
     * Holds a String, Boolean, ChartColor, LocalDate, LocalTime or one of the holder classes
     * below; it is null until a setter stores a value, and null again after the Double overload is
     * given null.
     */
    private Object defaultValue;

    public IndicatorInputDescriptionBuilder(String id, String name, String description, String relateTo) {
        super(id, name, description, relateTo);
    }

    public IndicatorInputDescriptionBuilder setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public IndicatorInputDescriptionBuilder setDefaultValue(Boolean defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public IndicatorInputDescriptionBuilder setDefaultValue(
        Double defaultValue,
        boolean supportFraction,
        boolean positiveInteger
    ) {
        // A null Double leaves the default null, so a later build fails its state check.
        this.defaultValue = convert(defaultValue, supportFraction, positiveInteger);
        return this;
    }

    public IndicatorInputDescriptionBuilder setDefaultValue(ChartColor defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public IndicatorInputDescriptionBuilder setDefaultValue(LocalDate defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public IndicatorInputDescriptionBuilder setDefaultValue(LocalTime defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public <E extends Enum<E>> IndicatorInputDescriptionBuilder setDefaultValue(
        Class<? extends E> enumClass,
        E defaultValue,
        Collection<E> possibleValues
    ) {
        // Copying into a LinkedHashSet keeps the caller's order and drops duplicates, so [A, B, A]
        // becomes [A, B]; a null collection makes the set constructor throw NullPointerException,
        // and a null default is rejected by the holder's Lombok null check.
        this.defaultValue = (new EnumValueHolder(enumClass, defaultValue, new LinkedHashSet(possibleValues)));
        return this;
    }

    public <E extends Enum<E>> IndicatorInputDescriptionBuilder setDefaultValue(
        Class<? extends E> enumClass,
        E defaultValue,
        E[] possibleValues
    ) {
        // Arrays.asList wraps the array without copying it; the set copy in the overload above
        // takes the snapshot.
        return setDefaultValue(enumClass, defaultValue, Arrays.asList(possibleValues));
    }

    public IndicatorInputDescriptionBuilder setDefaultValue(
        String defaultValue,
        Collection<String> possibleValues,
        Map<String, String> descriptions
    ) {
        // Only possibleValues is copied; the descriptions map is stored in the holder by
        // reference, exactly as given.
        this.defaultValue =
            new UserEnumValueHolder(defaultValue, new LinkedHashSet(possibleValues), descriptions);
        return this;
    }

    public <E extends Enum<E>> IndicatorInputDescriptionBuilder setDefaultValue(E defaultValue) {
        // getDeclaringClass rather than getClass means a constant with its own body still yields
        // the enum type, and getEnumConstants then offers every constant in declaration order; a
        // null argument throws NullPointerException here.
        Class<E> enumType = defaultValue.getDeclaringClass();
        return setDefaultValue(enumType, defaultValue, enumType.getEnumConstants());
    }

    @Nullable
    private static DecimalValueHolder convert(
        @Nullable Double defaultValue,
        boolean supportFraction,
        boolean positiveInteger
    ) {
        // Null is passed through so a missing default stays missing instead of becoming zero.
        if (defaultValue == null) return null;

        // BigDecimal.valueOf goes through Double.toString, so 0.1 is stored as 0.1 rather than its
        // binary expansion; no minimum or maximum is supplied, so both bounds are null.
        return new DecimalValueHolder(
            supportFraction,
            positiveInteger,
            BigDecimal.valueOf(defaultValue),
            null,
            null
        );
    }

    public IndicatorInputDescription<?> build() {
        // Guava throws IllegalStateException with this message when no default was set.
        Preconditions.checkState(defaultValue != null, "defaultValue is null");

        // Exact class comparison is enough here because String and Boolean are final; the later
        // checks use instanceof.
        if (defaultValue.getClass().equals(String.class)) {
            return new StringIndicatorInputDescription(
                id,
                name,
                description,
                "",
                relateTo,
                (String) defaultValue
            );
        }

        if (defaultValue.getClass().equals(Boolean.class)) {
            return new BooleanIndicatorInputDescription(
                id,
                name,
                description,
                null,
                relateTo,
                (Boolean) defaultValue
            );
        }

        // Integer-like inputs are also stored as DecimalValueHolder; the fraction flag is checked
        // first, so a fractional input ignores positiveInteger.
        if (defaultValue instanceof DecimalValueHolder) {
            DecimalValueHolder decimalValueHolder = (DecimalValueHolder) this.defaultValue;
            if (decimalValueHolder.isFractionalPartSupported()) {
                // Bounds are optional; for holders built by convert both are null, so map is never
                // applied and null is passed on.
                Double min = Optional.ofNullable(decimalValueHolder.getMinimumValue())
                    .map(BigDecimal::doubleValue)
                    .orElse(null);

                Double max = Optional.ofNullable(decimalValueHolder.getMaximumValue())
                    .map(BigDecimal::doubleValue)
                    .orElse(null);
                // max is passed before min here, and in both integer branches below.
                return new FractionalIndicatorInputDescription(
                    id,
                    name,
                    description,
                    null,
                    relateTo,
                    decimalValueHolder.getDefaultValue().doubleValue(),
                    max,
                    min
                );
            } else {
                Integer min = Optional.ofNullable(decimalValueHolder.getMinimumValue())
                    .map(BigDecimal::intValue)
                    .orElse(null);

                Integer max = Optional.ofNullable(decimalValueHolder.getMaximumValue())
                    .map(BigDecimal::intValue)
                    .orElse(null);

                // With supportFraction false the default is truncated toward zero by intValue, so
                // 2.7 becomes 2 and -2.7 becomes -2; values beyond int range keep only their low
                // 32 bits.
                if (decimalValueHolder.isPositiveInteger()) {
                    return new PositiveIntegerIndicatorInputDescription(
                        id,
                        name,
                        description,
                        null,
                        relateTo,
                        decimalValueHolder.getDefaultValue().intValue(),
                        max,
                        min
                    );
                } else {
                    return new IntegerIndicatorInputDescription(
                        id,
                        name,
                        description,
                        null,
                        relateTo,
                        decimalValueHolder.getDefaultValue().intValue(),
                        max,
                        min
                    );
                }
            }

        }

        if (defaultValue instanceof EnumValueHolder) {
            // Delegates to a generic helper so the holder's element type is bound to a single E
            // for the enum description.
            return create((EnumValueHolder) defaultValue);
        }

        if (defaultValue instanceof ChartColor) {
            return new ColorIndicatorInputDescription(
                id,
                name,
                description,
                null,
                relateTo,
                (ChartColor) defaultValue
            );
        }

        if (defaultValue instanceof UserEnumValueHolder) {
            // This local shadows the field, so the reads of defaultValue that follow refer to the
            // holder, not the Object field.
            UserEnumValueHolder defaultValue = (UserEnumValueHolder) this.defaultValue;
            // Like the String branch, this passes an empty string in the fourth position, where
            // most other branches pass null.
            return new UserEnumIndicatorInputDescription(
                id,
                name,
                description,
                "",
                relateTo,
                defaultValue.defaultValue,
                defaultValue.possibleValues,
                defaultValue.descriptions
            );
        }

        if (defaultValue instanceof LocalDate) {
            return new DateIndicatorInputDescription(
                id,
                name,
                description,
                null,
                relateTo,
                (LocalDate) defaultValue
            );
        }

        if (defaultValue instanceof LocalTime) {
            return new TimeIndicatorInputDescription(
                id,
                name,
                description,
                null,
                relateTo,
                (LocalTime) defaultValue
            );
        }

        // Reached only when the stored object matches none of the checks above.
        throw new UnsupportedOperationException();
    }

    private <E extends Enum<E>> IndicatorInputDescription<?> create(
        EnumValueHolder<E> valueHolder
    ) {
        // Unlike the other branches, the fourth argument here is the inherited url field.
        return new EnumIndicatorInputDescription(
            id,
            name,
            description,
            url,
            relateTo,
            valueHolder.getEnumType(),
            valueHolder.getDefaultValue(),
            valueHolder.getPossibleValues()
        );
    }

    /**
     * Returns the stored object as is, which may be one of the private holder types rather than
     * the plain value passed to a setter.
     */
    public Object getDefaultValue() {
        return defaultValue;
    }

    @Value
    private static class DecimalValueHolder {
        boolean fractionalPartSupported;
        boolean positiveInteger;
        @NonNull
        BigDecimal defaultValue;
        @Nullable
        BigDecimal minimumValue;
        @Nullable
        BigDecimal maximumValue;
    }

    @Value
    private static class EnumValueHolder<E extends Enum<E>> {
        @NonNull
        Class<? extends E> enumType;
        @NonNull
        E defaultValue;
        @NonNull
        Set<E> possibleValues;
    }

    @Value
    private static class UserEnumValueHolder {
        @NonNull
        String defaultValue;
        @NonNull
        Set<String> possibleValues;
        @NonNull
        Map<String, String> descriptions;
    }
}
