package com.fenvetro.dxchartpro.subgraph.priceaxis;

/**
 * Factor that large values are divided by on the price axis, shown as a caption beside the labels.
 */
public enum PriceAxisMultiplier {
    /**
     * DEFAULT has an empty caption, so unscaled labels show no caption beside them.
     */
    DEFAULT(1, ""),
    THOUSANDS(1e3, "x 1000"),
    MILLIONS(1e6, "x 1M"),
    BILLIONS(1e9, "x 1B");

    /**
     * Labels keep at least this many units before a larger multiplier is taken, so 250000 is
     * shown as 250 with x 1000.
     */
    private static final double MIN_SCALED_VALUE = 100;

    private final double value;
    private final String text;

    PriceAxisMultiplier(double value, String text) {
        this.value = value;
        this.text = text;
    }

    /**
     * Picks the largest factor that still leaves the value at 100 or more, e.g. 2.5e8 gives
     * MILLIONS (250) and 5e7 gives THOUSANDS (50000). Values below 100 and NaN keep DEFAULT.
     */
    public static PriceAxisMultiplier chooseMultiplier(double maxAbsValue) {
        PriceAxisMultiplier result = DEFAULT;
        // Relies on the constants being declared in ascending order, since the last factor that
        // passes wins.
        for (PriceAxisMultiplier multiplier : values()) {
            if (maxAbsValue / multiplier.value >= MIN_SCALED_VALUE) {
                result = multiplier;
            }
        }
        return result;
    }

    /**
     * The value as labelled; percentage marks are fractions and are never scaled.
     */
    public double fromRealValue(double realValue, PriceAxisMarksGeneratorLogic logic) {
        return logic == PriceAxisMarksGeneratorLogic.PERCENTAGE ? realValue : realValue / value;
    }

    public String getText(PriceAxisMarksGeneratorLogic logic) {
        return logic == PriceAxisMarksGeneratorLogic.PERCENTAGE ? "" : text;
    }
}
