package com.fenvetro.dxchartpro.indicator.api;

/**
 * Self-typed builder base so setUrl returns the concrete builder type for chaining.
 */
public abstract class IndicatorMetadataBuilder<T extends IndicatorMetadataBuilder<T>> {
    protected final String id;
    protected final String name;
    protected final String description;
    protected final String relateTo;
    /**
     * The only field not fixed at construction; it stays null unless setUrl is called.
     */
    protected String url;

    /**
     *  Sets the URL for this indicator. URL should lead to some web page that describes the indicator.
     */
    public T setUrl(String url) {
        this.url = url;
        //noinspection unchecked
        return (T) this;
    }

    protected IndicatorMetadataBuilder(String id, String name, String description, String relateTo) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.relateTo = relateTo;
    }
}
