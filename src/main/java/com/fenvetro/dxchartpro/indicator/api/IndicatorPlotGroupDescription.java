/*
 * Ties plot descriptions to a group type and a required style, checking the plot count against the
 * type before storing an unmodifiable copy of the plots in their given order.
 */
package com.fenvetro.dxchartpro.indicator.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class IndicatorPlotGroupDescription extends IndicatorMetadata {
    private final IndicatorPlotGroupType type;
    private final IndicatorPlotGroupStyle style;
    private final List<IndicatorPlotDescription> plots;

    public IndicatorPlotGroupDescription(String id, String name, String description, String url, String relateTo,
                                         IndicatorPlotGroupType type,
                                         IndicatorPlotGroupStyle style,
                                         Collection<IndicatorPlotDescription> plots) {
        super(id, name, description, url, relateTo);
        // Style is checked before the count, so a null style fails with this message even when the
        // plot count is also wrong.
        if (style == null) {
            throw new IllegalArgumentException("Style argument should not be null");
        }
        // The required count comes from the type: OHLC needs exactly four plots and STUDY_CLOUD
        // two, while SCRIPT_CLOUD accepts only an empty collection.
        if (plots.size() != type.getPlotCount()) {
            throw new IllegalArgumentException("Number of plots in " + plots + " doesn't match group type " + type);
        }
        this.style = style;
        this.type = type;
        List<IndicatorPlotDescription> plotsCopy = new ArrayList<>(plots.size());
        for (IndicatorPlotDescription plot : plots) {
            if (!plotsCopy.add(plot)) {
                throw new IllegalArgumentException("Duplicates found in plots " + plots);
            }
        }
        this.plots = Collections.unmodifiableList(plotsCopy);
    }

    public IndicatorPlotGroupType getType() {
        return type;
    }

    public IndicatorPlotGroupStyle getStyle() {
        return style;
    }

    public List<IndicatorPlotDescription> getPlots() {
        return plots;
    }

}
