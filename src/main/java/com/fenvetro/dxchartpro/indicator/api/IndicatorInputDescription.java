package com.fenvetro.dxchartpro.indicator.api;

/**
 * Describes the input of an indicator. During runtime inputs are provided by the user using
 * the indicator's settings dialog. User-provided values can then be accessed by the indicator's
 * implementation.
 * <p>
 * Here's an example of accessing some inputs in the indicator's calculation component:
 * <pre>{@code
 *     @Override
 *     protected IndicatorCalculationComponent<?> createCalculationComponent(
 *         IndicatorPriceData priceData, IndicatorDataProvider dataProvider) {
 *
 *         return new IndicatorCalculationComponent<>(this, priceData) {
 *             @Override
 *             public void updateInterval(int fromIndex, int toIndex) {
 *
 *                 boolean flag = (boolean) getInput("flag").getValue();
 *                 Color color = (Color) getInput("color").getValue();
 *             }
 *         };
 *     }
 * }</pre>
 * </p>
 */
public abstract class IndicatorInputDescription<M> extends IndicatorMetadata
{
    /**
     * Upper bound for default values; the constructor checks it against the runtime class.
     */
    protected final Class<? extends M> type;
    /**
     * Mutable through setDefaultValue, unlike the other description state.
     */
    protected M defaultValue;

    protected IndicatorInputDescription(String id, String name, String description, String url, String relateTo,
            Class<? extends M> type, M defaultValue) {
        super(id, name, description, url, relateTo);
        // Both are required; a null default is rejected even when the type would allow it.
        if (type == null || defaultValue == null) {
            throw new IllegalArgumentException("type and defaulValue parameters should not be null");
        }
        // The default must be an instance of type or one of its subclasses, e.g. Integer passes
        // for Number but String fails.
        if (!type.isAssignableFrom(defaultValue.getClass())) {
            throw new IllegalArgumentException("Wrong default value " + defaultValue + " for class " + type.getSimpleName());
        }
        this.type = type;
        this.defaultValue = defaultValue;
    }

    /**
     * Uses String.valueOf, so a null value formats as "null"; subclasses may override.
     */
    public String formatValue(M value) {
        return String.valueOf(value);
    }

    public Class<? extends M> getType() {
        return type;
    }

    public M getDefaultValue() {
        return defaultValue;
    }

    /**
     * Skips the null and type checks made by the constructor.
     */
    public void setDefaultValue(M defaultValue) {
        this.defaultValue = defaultValue;
    }

}
