/*
 * Stand-in for the market data API's price increments (outside code that can't be had here).
 * Text form: an increment, or increments separated by the price from which the next one applies,
 * e.g. "0.01" or "0.0001 1; 0.01" (0.0001 below 1, 0.01 from 1 up; by absolute price). The empty
 * text is EMPTY: no increments, prices are left as they are and the increment reads 0.
 */
package com.dxfeed.glossary;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class PriceIncrements {
    public static final PriceIncrements EMPTY = new PriceIncrements("", new double[0], new double[0]);

    private final String text;
    private final double[] increments;
    private final double[] limits; // limits[i] is the price from which increments[i + 1] applies

    private PriceIncrements(String text, double[] increments, double[] limits) {
        this.text = text;
        this.increments = increments;
        this.limits = limits;
    }

    public static PriceIncrements valueOf(String text) {
        text = text == null ? "" : text.trim();
        if (text.isEmpty())
            return EMPTY;
        String[] parts = text.split(";");
        double[] increments = new double[parts.length];
        double[] limits = new double[parts.length - 1];
        for (int i = 0; i < parts.length; i++) {
            String[] words = parts[i].trim().split("\\s+");
            increments[i] = Double.parseDouble(words[0]);
            if (!(increments[i] > 0) || words.length != (i < limits.length ? 2 : 1))
                throw new IllegalArgumentException("Invalid price increments: " + text);
            if (i < limits.length)
                limits[i] = Double.parseDouble(words[1]);
        }
        return new PriceIncrements(text, increments, limits);
    }

    public static PriceIncrements valueOf(double increment) {
        return valueOf(BigDecimal.valueOf(increment).stripTrailingZeros().toPlainString());
    }

    public String getText() {
        return text;
    }

    /** The first (smallest price's) increment; 0 for EMPTY. */
    public double getPriceIncrement() {
        return increments.length == 0 ? 0 : increments[0];
    }

    public double[] getPriceIncrements() {
        return increments.clone();
    }

    /** Decimal digits that every increment needs. */
    public int getPricePrecision() {
        int precision = 0;
        for (double increment : increments)
            precision = Math.max(precision, BigDecimal.valueOf(increment).stripTrailingZeros().scale());
        return precision;
    }

    /** The price rounded to the nearest step of the increment in force at it. */
    public double roundPrice(double price) {
        if (increments.length == 0 || Double.isNaN(price) || Double.isInfinite(price))
            return price;
        double increment = incrementAt(Math.abs(price), true);
        return BigDecimal.valueOf(Math.round(price / increment) * increment)
                .setScale(getPricePrecision(), RoundingMode.HALF_UP).doubleValue();
    }

    /** The price moved by the given number of steps (negative: down), each of the increment in force. */
    public double incrementPrice(double price, int direction) {
        for (int i = 0; i < Math.abs(direction); i++)
            price = roundPrice(price + Math.signum(direction) * incrementAt(Math.abs(price), direction * price > 0));
        return price;
    }

    private double incrementAt(double absPrice, boolean up) {
        if (increments.length == 0)
            return 0;
        int i = 0;
        while (i < limits.length && (up ? absPrice >= limits[i] : absPrice > limits[i]))
            i++;
        return increments[i];
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PriceIncrements && ((PriceIncrements) o).text.equals(text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}
