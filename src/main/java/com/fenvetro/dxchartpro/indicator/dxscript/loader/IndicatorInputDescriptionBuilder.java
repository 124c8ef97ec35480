/*
 * Collects the parts of one indicator input: identity comes from the superclass, a default value
 * comes from one of the setDefaultValue overloads, and numeric bounds are optional. build() then
 * picks the typed input description that matches the default's runtime type. Numeric, enum and
 * user-list defaults are wrapped in private holders so build can tell them apart. The numeric
 * holder copies min and max when it is created, so setMinValue and setMaxValue only take effect if
 * they are called before the numeric setDefaultValue. Only the last default set counts, and build
 * fails if no default was set.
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
import com.fenvetro.dxchartpro.indicator.api.PositiveDoubleIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.PositiveIntegerIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.StringIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.TimeIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.UserEnumIndicatorInputDescription;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.util.DoubleUtils;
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

public final class IndicatorInputDescriptionBuilder extends
    IndicatorMetadataBuilder<IndicatorInputDescriptionBuilder> {
    /**
     * Holds a raw String, Boolean, ChartColor, LocalDate or LocalTime, or one of the three holders
     * below; build dispatches on which one is present.
     */
    private Object defaultValue;
    /**
     * Bounds are read only when the numeric setDefaultValue runs, not when build runs.
     */
    private BigDecimal min;
    private BigDecimal max;

    public IndicatorInputDescriptionBuilder(
        final String id,
        final String name,
        final String description,
        final String relateTo
    ) {
        super(id, name, description, relateTo);
    }

    public IndicatorInputDescriptionBuilder setDefaultValue(
        final String defaultValue
    ) {
        this.defaultValue = defaultValue;
        return this;
    }

    public IndicatorInputDescriptionBuilder setDefaultValue(
        final Boolean defaultValue
    ) {
        this.defaultValue = defaultValue;
        return this;
    }

    public IndicatorInputDescriptionBuilder setDefaultValue(
        final Double defaultValue,
        final boolean supportsFraction,
        final boolean isPositive
    ) {
        // The bounds are taken from min and max as they stand now. For example, setMinValue(5)
        // followed by setDefaultValue(10.0, false, true) gives a holder with minimum 5; in the
        // reverse order the minimum is null and build falls back to 1. A null Double stores null,
        // which makes build fail its state check.
        this.defaultValue = convert(defaultValue, supportsFraction, isPositive, min, max);
        return this;
    }

    public IndicatorInputDescriptionBuilder setDefaultValue(
        final ChartColor defaultValue
    ) {
        this.defaultValue = defaultValue;
        return this;
    }

    public IndicatorInputDescriptionBuilder setDefaultValue(
        final LocalDate defaultValue
    ) {
        this.defaultValue = defaultValue;
        return this;
    }

    public IndicatorInputDescriptionBuilder setDefaultValue(
        final LocalTime defaultValue
    ) {
        this.defaultValue = defaultValue;
        return this;
    }

    public <E extends Enum<E>> IndicatorInputDescriptionBuilder setDefaultValue(
        final Class<? extends E> enumClass,
        final E defaultValue,
        final Collection<E> possibleValues
    ) {
        // Copying into a LinkedHashSet keeps the caller's order, drops duplicates and detaches the
        // set from the caller's collection. The default is not checked for membership in the set.
        this.defaultValue = new EnumValueHolder<>(
            enumClass,
            defaultValue,
            new LinkedHashSet<>(possibleValues)
        );
        return this;
    }

    public IndicatorInputDescriptionBuilder setMinValue(
        final BigDecimal min
    ) {
        this.min = min;
        return this;
    }

    public IndicatorInputDescriptionBuilder setMaxValue(
        final BigDecimal max
    ) {
        this.max = max;
        return this;
    }

    public <E extends Enum<E>> IndicatorInputDescriptionBuilder setDefaultValue(
        final Class<? extends E> enumClass,
        final E defaultValue,
        final E[] possibleValues
    ) {
        // Arrays.asList only wraps the array; the Collection overload then copies it into its own
        // set.
        return setDefaultValue(
            enumClass,
            defaultValue,
            Arrays.asList(possibleValues)
        );
    }

    public IndicatorInputDescriptionBuilder setDefaultValue(
        final String defaultValue,
        final Collection<String> possibleValues,
        final Map<String, String> descriptions
    ) {
        // possibleValues is copied, but the descriptions map is stored as the same reference the
        // caller passed.
        this.defaultValue = new UserEnumValueHolder(
            defaultValue,
            new LinkedHashSet<>(possibleValues),
            descriptions
        );
        return this;
    }

    /**
     * The enum class comes from the value's declaring enum, so a constant with a body still yields
     * the enum type; all constants of the declaring enum become possible values. A null value
     * throws here.
     */
    @SuppressWarnings("unchecked")
    public <E extends Enum<E>> IndicatorInputDescriptionBuilder setDefaultValue(
        final E defaultValue
    ) {
        final Class<E> enumType = defaultValue.getDeclaringClass();
        return setDefaultValue(
            enumType,
            defaultValue,
            enumType.getEnumConstants()
        );
    }

    @Nullable
    private static DecimalValueHolder convert(
        @Nullable final Double defaultValue,
        final boolean supportsFraction,
        final boolean isPositive,
        final BigDecimal min,
        final BigDecimal max
    ) {
        if (defaultValue == null) {
            return null;
        }

        // BigDecimal.valueOf goes through Double.toString, so 0.1 becomes exactly 0.1 rather than
        // the longer binary expansion of the double.
        return new DecimalValueHolder(
            supportsFraction,
            isPositive,
            BigDecimal.valueOf(defaultValue),
            min,
            max
        );
    }

    public IndicatorInputDescription<?> build() {
        // Throws IllegalStateException when no default was set or when the numeric setter received
        // null.
        Preconditions.checkState(
            defaultValue != null,
            "defaultValue is null"
        );
        final Class<?> defaultValueClass = defaultValue.getClass();
        // Exact class comparison behaves like instanceof here, because String and Boolean are
        // final classes.
        if (defaultValueClass.equals(String.class)) {
            // The String and user-enum branches pass "" as the fourth argument, the enum branch
            // passes the inherited url, and every other branch passes null.
            return new StringIndicatorInputDescription(
                id,
                name,
                description,
                "",
                relateTo,
                (String) defaultValue
            );
        }
        if (defaultValueClass.equals(Boolean.class)) {
            return new BooleanIndicatorInputDescription(
                id,
                name,
                description,
                null,
                relateTo,
                (Boolean) defaultValue
            );
        }
        if (defaultValue instanceof DecimalValueHolder) {
            final DecimalValueHolder decimalValueHolder = (DecimalValueHolder) defaultValue;
            if (decimalValueHolder.isSupportsFraction()) {
                // An explicit minimum wins; otherwise a positive input gets
                // DoubleUtils.getMinPositiveValue() and a non-positive input gets no minimum. The
                // maximum is never defaulted.
                final Double minimumValue = Optional.ofNullable(decimalValueHolder.getMinimumValue())
                    .map(BigDecimal::doubleValue)
                    .orElse(
                        decimalValueHolder.isPositive() ? DoubleUtils.getMinPositiveValue() : null
                    );
                final Double maximumValue = Optional.ofNullable(decimalValueHolder.getMaximumValue())
                    .map(BigDecimal::doubleValue)
                    .orElse(null);

                if (decimalValueHolder.isPositive()) {
                    // These constructors take the maximum before the minimum, the reverse of the
                    // holder's field order.
                    return new PositiveDoubleIndicatorInputDescription(
                        id,
                        name,
                        description,
                        null,
                        relateTo,
                        decimalValueHolder.getDefaultValue().doubleValue(),
                        maximumValue,
                        minimumValue
                    );
                } else {
                    return new FractionalIndicatorInputDescription(
                        id,
                        name,
                        description,
                        null,
                        relateTo,
                        decimalValueHolder.getDefaultValue().doubleValue(),
                        maximumValue,
                        minimumValue
                    );
                }
            } else {
                // BigDecimal.intValue drops any fraction, so a minimum of 2.7 becomes 2 and a
                // default of 3.9 becomes 3; values outside the int range keep only their low 32
                // bits. A positive input with no minimum gets 1.
                final Integer minimumValue = Optional.ofNullable(decimalValueHolder.getMinimumValue())
                    .map(BigDecimal::intValue)
                    .orElse(
                        decimalValueHolder.isPositive() ? 1 : null
                    );
                final Integer maximumValue = Optional.ofNullable(decimalValueHolder.getMaximumValue())
                    .map(BigDecimal::intValue)
                    .orElse(null);

                if (decimalValueHolder.isPositive()) {
                    return new PositiveIntegerIndicatorInputDescription(
                        id,
                        name,
                        description,
                        null,
                        relateTo,
                        decimalValueHolder.getDefaultValue().intValue(),
                        maximumValue,
                        minimumValue
                    );
                } else {
                    return new IntegerIndicatorInputDescription(
                        id,
                        name,
                        description,
                        null,
                        relateTo,
                        decimalValueHolder.getDefaultValue().intValue(),
                        maximumValue,
                        minimumValue
                    );
                }
            }
        }
        if (defaultValue instanceof EnumValueHolder) {
            // The helper method binds the wildcard to a named E, which the generic
            // EnumIndicatorInputDescription constructor needs.
            return create((EnumValueHolder<?>) defaultValue);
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
            // This local variable shadows the field, so the cast has to read this.defaultValue
            // explicitly.
            final UserEnumValueHolder defaultValue = (UserEnumValueHolder) this.defaultValue;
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

        // Every setter in this class stores one of the types handled above, so only a value of
        // some other type would reach this line.
        throw new UnsupportedOperationException();
    }

    /**
     * Builds the enum description from the holder's type, default and ordered possible values,
     * together with the inherited url.
     */
    private <E extends Enum<E>> IndicatorInputDescription<?> create(
        final EnumValueHolder<E> valueHolder
    ) {
        return new EnumIndicatorInputDescription<>(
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
     * May return one of the private holder objects rather than the value the caller passed in.
     */
    public Object getDefaultValue() {
        return defaultValue;
    }

    public BigDecimal getMin() {
        return min;
    }

    public BigDecimal getMax() {
        return max;
    }

    @Value
    private static class DecimalValueHolder {
        boolean supportsFraction;
        boolean positive;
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

    /**
     * build reads these fields directly, without getters, because a nested class's private members
     * are visible to the outer class.
     */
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
