/*
 * Stand-in for the outside Swing controls library (outside code that can't be had here):
 * a number spinner model whose value may be null (an empty field).
 */
package com.fenvetro.dxpro.ui.swing.control.spinner;

import java.math.BigDecimal;
import java.util.Objects;

import javax.swing.SpinnerNumberModel;

/**
 * Steps its value with the arithmetic of the delegate, within the minimum and maximum when set;
 * a null value takes no step.
 */
public class NullableSpinnerNumberModel extends SpinnerNumberModel {

    /**
     * Arithmetic of one number type.
     */
    public interface NumberDelegate<N extends Number> {
        N add(N left, N right);

        N subtract(N left, N right);
    }

    public static final NumberDelegate<BigDecimal> BIG_DECIMAL_DELEGATE = new NumberDelegate<BigDecimal>() {
        @Override
        public BigDecimal add(BigDecimal left, BigDecimal right) {
            return left.add(right);
        }

        @Override
        public BigDecimal subtract(BigDecimal left, BigDecimal right) {
            return left.subtract(right);
        }
    };

    private final NumberDelegate<Number> delegate;
    private Number value;

    @SuppressWarnings("unchecked")
    public <N extends Number & Comparable<N>> NullableSpinnerNumberModel(NumberDelegate<N> delegate, N value,
                                                                         N minimum, N maximum, N stepSize) {
        this.delegate = (NumberDelegate<Number>) (NumberDelegate<?>) delegate;
        this.value = value;
        setMinimum(minimum);
        setMaximum(maximum);
        setStepSize(Objects.requireNonNull(stepSize, "stepSize"));
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public Number getNumber() {
        return value;
    }

    @Override
    public void setValue(Object newValue) {
        if (newValue != null && !(newValue instanceof Number)) {
            throw new IllegalArgumentException("illegal value " + newValue);
        }
        if (!Objects.equals(newValue, value)) {
            value = (Number) newValue;
            fireStateChanged();
        }
    }

    @Override
    public Object getNextValue() {
        return value == null ? null : inBounds(delegate.add(value, getStepSize()));
    }

    @Override
    public Object getPreviousValue() {
        return value == null ? null : inBounds(delegate.subtract(value, getStepSize()));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object inBounds(Number next) {
        Comparable maximum = getMaximum();
        Comparable minimum = getMinimum();
        if (maximum != null && maximum.compareTo(next) < 0 || minimum != null && minimum.compareTo(next) > 0) {
            return null;
        }
        return next;
    }
}
