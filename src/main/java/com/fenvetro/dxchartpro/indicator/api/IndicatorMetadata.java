package com.fenvetro.dxchartpro.indicator.api;

import java.util.Collection;

/**
 * Identity and texts shared by every indicator description: packages, indicators, inputs, plots and
 * the rest.
 */
public abstract class IndicatorMetadata {
    protected final String id;
    protected final String name;
    protected final String description;
    protected final String url;
    protected final String relateTo;

    /**
     * Values are stored as given, with no null checks.
     */
    protected IndicatorMetadata(String id, String name, String description, String url, String relateTo) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.url = url;
        this.relateTo = relateTo;
    }

    /**
     * Returns the first item with the given id, or null if there is none.
     */
    protected static <T extends IndicatorMetadata> T find(Collection<T> items, String id) {
        for (T item : items) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getRelateTo() {
        return relateTo;
    }
}
