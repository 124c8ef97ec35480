package com.fenvetro.dxchartpro.swing.chart.indicators.popup.list;

import java.util.regex.Pattern;

import javax.swing.ListCellRenderer;

/**
 * Represents ListCellRenderer than support {@link IndicatorsFilteredListModel}.
 * @param <T> same as type param in ListCellRenderer, type of list elements
 */
public interface FilteredCellRenderer<T> extends ListCellRenderer<T> {
    /**
     * Receives the filter's pattern so the renderer can highlight the matching parts of each
     * cell's text.
     */
    void setPattern(Pattern pattern);
}
