/*
 * Builds one immutable indicator input description from a default value whose runtime type decides
 * which kind of input is produced. Each overload of setDefaultValue stores a value in the single
 * defaultValue field, wrapping decimals and enums in private holders that also keep their range or
 * allowed values. build() then reads that field through a chain of type checks and passes the id,
 * name, description and relateTo values, taken from the superclass constructor, to the matching
 * description class. A setter must be called before build(). Each later setter replaces the
 * earlier value, so the last call wins.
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

import lombok.Getter;
import lombok.NonNull;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

@Getter
public final class IndicatorInputDescriptionBuilder extends IndicatorMetadataBuilder<IndicatorInputDescriptionBuilder> {

    /**
     * Holds either a raw String, Boolean, ChartColor, LocalDate or LocalTime, or one of the three
     * holder objects. It stays null until a setter runs, or when the Double setter gets null.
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

    /**
     * Whole and fractional numbers go through one holder; the two flags decide at build time
     * whether the input is a double or an int and whether it gets a lower bound.
     */
    public IndicatorInputDescriptionBuilder setDefaultValue(Double defaultValue, boolean supportsFraction, boolean isPositive) {
        this.defaultValue = convert(defaultValue, supportsFraction, isPositive);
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
            Collection<E> possibleValues) {

        // Copying into a LinkedHashSet keeps the caller's order and drops duplicates, so possible
        // values [A, B, A] become {A, B}. It also detaches the builder from later changes to the
        // caller's collection.
        this.defaultValue = new EnumValueHolder<>(enumClass, defaultValue, new LinkedHashSet<>(possibleValues));
        return this;
    }

    public <E extends Enum<E>> IndicatorInputDescriptionBuilder setDefaultValue(
            Class<? extends E> enumClass,
            E defaultValue,
            E[] possibleValues) {

        return setDefaultValue(enumClass, defaultValue, Arrays.asList(possibleValues));
    }

    public IndicatorInputDescriptionBuilder setDefaultValue(
            String defaultValue,
            Collection<String> possibleValues,
            Map<String, String> descriptions) {

        // The holder's @NonNull fields make a null default, list or map fail here with
        // NullPointerException rather than at build time.
        this.defaultValue = new UserEnumValueHolder(defaultValue, new LinkedHashSet<>(possibleValues), descriptions);
        return this;
    }

    public <E extends Enum<E>> IndicatorInputDescriptionBuilder setDefaultValue(E defaultValue) {
        // getDeclaringClass gives the enum type itself even for constants that have their own
        // bodies. All constants are then offered in declaration order. A null argument throws
        // NullPointerException here.
        Class<E> enumType = defaultValue.getDeclaringClass();
        return setDefaultValue(enumType, defaultValue, enumType.getEnumConstants());
    }

    private static @Nullable DecimalValueHolder convert(
            @Nullable Double defaultValue,
            boolean supportsFraction,
            boolean isPositive
    ) {
        if (defaultValue == null) {
            return null;
        }

        // BigDecimal.valueOf goes through Double.toString, so 0.1 is kept as 0.1 and not as its
        // long binary expansion. Minimum and maximum are always left null on this path, so build()
        // falls back to its defaults.
        return new DecimalValueHolder(supportsFraction, isPositive, BigDecimal.valueOf(defaultValue), null, null);
    }

    public IndicatorInputDescription<?> build() {
        // A missing default makes this throw IllegalStateException, because the kind of input
        // can't be chosen without it.
        Preconditions.checkState(defaultValue != null, "defaultValue is null");

        // String and Boolean are final classes, so comparing the exact class matches the same
        // values that instanceof would.
        if (defaultValue.getClass().equals(String.class)) {
            return new StringIndicatorInputDescription(
                    id,
                    name,
                    description,
                    "",
                    relateTo,
                    (String) defaultValue
            );
        } else if (defaultValue.getClass().equals(Boolean.class)) {
            return new BooleanIndicatorInputDescription(
                    id,
                    name,
                    description,
                    null,
                    relateTo,
                    (Boolean) defaultValue);
        }  else if (defaultValue instanceof DecimalValueHolder) {
            DecimalValueHolder decimalValueHolder = (DecimalValueHolder) defaultValue;
            if (decimalValueHolder.isSupportsFraction()) {
                // An explicit minimum wins. Otherwise a positive input gets
                // DoubleUtils.MIN_POSITIVE_VALUE as its lower bound and a signed one gets no
                // bound.
                Double minimumValue = (Double) Optional.ofNullable(decimalValueHolder.getMinimumValue())
                        .map(BigDecimal::doubleValue)
                        .orElse(decimalValueHolder.isPositive() ? DoubleUtils.MIN_POSITIVE_VALUE : null);
                Double maximumValue = (Double) Optional.ofNullable(decimalValueHolder.getMaximumValue())
                        .map(BigDecimal::doubleValue).orElse(null);

                if (decimalValueHolder.isPositive()) {
                    // The constructor takes the maximum before the minimum, the reverse of the
                    // order in which they are computed above.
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
                // Positive integers default to a minimum of 1, so 0 is excluded. For example, a
                // positive whole input with default 5 gets bounds [1, none].
                Integer minimumValue = (Integer) Optional.ofNullable(decimalValueHolder.getMinimumValue())
                        .map(BigDecimal::intValue).orElse(decimalValueHolder.isPositive() ? 1 : null);
                Integer maximumValue = (Integer) Optional.ofNullable(decimalValueHolder.getMaximumValue())
                        .map(BigDecimal::intValue).orElse(null);

                if (decimalValueHolder.isPositive()) {
                    // intValue drops any fraction toward zero, so a default of 3.9 stored without
                    // fraction support becomes 3, and -2.7 becomes -2.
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
        } else if (defaultValue instanceof EnumValueHolder) {
            // Delegating to a generic method binds the enum type parameter that the raw cast
            // loses.
            return create((EnumValueHolder) defaultValue);
        } else if (defaultValue instanceof ChartColor) {
            return new ColorIndicatorInputDescription(
                    id,
                    name,
                    description,
                    null,
                    relateTo,
                    (ChartColor) defaultValue
            );
        } else if (defaultValue instanceof UserEnumValueHolder) {
            UserEnumValueHolder userEnumValueHolder = (UserEnumValueHolder) defaultValue;

            // Same-class access reads the holder's private fields directly. Like the String case,
            // it passes an empty string where most other kinds pass null.
            return new UserEnumIndicatorInputDescription(
                    id,
                    name,
                    description,
                    "",
                    relateTo,
                    userEnumValueHolder.defaultValue,
                    userEnumValueHolder.possibleValues,
                    userEnumValueHolder.descriptions);

        } else if (defaultValue instanceof LocalDate) {
            return new DateIndicatorInputDescription(
                    id, name, description,
                    null,
                    relateTo,
                    (LocalDate) defaultValue);
        } else if (defaultValue instanceof LocalTime) {
            return new TimeIndicatorInputDescription(
                    id,
                    name,
                    description,
                    null,
                    relateTo,
                    (LocalTime) defaultValue);
        } else {
            // Reached only if defaultValue holds a type that none of the branches above handles.
            throw new UnsupportedOperationException();
        }
    }

    /**
     * The enum description is the only kind that receives the inherited url value in its fifth
     * argument.
     */
    private <E extends Enum<E>> IndicatorInputDescription<?> create(EnumValueHolder<E> valueHolder) {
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

    @Value
    private static class UserEnumValueHolder {
        @NonNull String defaultValue;
        @NonNull Set<String> possibleValues;
        @NonNull Map<String, String> descriptions;
    }


    @Value
    private static class EnumValueHolder<E extends Enum<E>> {
        @NonNull Class<? extends E> enumType;
        @NonNull E defaultValue;
        @NonNull Set<E> possibleValues;
    }

    @Value
    private static class DecimalValueHolder {
        boolean supportsFraction;
        /**
         * Lombok names this getter isPositive(), which build() uses both to pick the positive
         * description classes and to choose a lower bound.
         */
        boolean positive;

        @NonNull BigDecimal defaultValue;
        /**
         * Nullable bounds mean "not set", so build() can tell a missing limit from a real one.
         */
        @Nullable BigDecimal minimumValue;
        @Nullable BigDecimal maximumValue;
    }
}
