package com.fenvetro.dxchartpro.swing.chart.indicators.popup;

import com.fenvetro.dxchartpro.swing.chart.indicators.popup.list.IndicatorsFilteredListModel;

import java.util.regex.Pattern;

/**
 * Filters element with help of {@link Pattern}.<br>
 * Match all elements which {@link IndicatorItem#getTextForFiltering()} contains {@link #pattern}.
 */
public class PatternFilter implements IndicatorsFilteredListModel.Filter<IndicatorItem> {
    private final Pattern pattern;

    public PatternFilter(String filter) {
        // The filter text is quoted, so regex characters in it match literally, and matching
        // ignores case.
        this.pattern = Pattern.compile(Pattern.quote(filter), Pattern.CASE_INSENSITIVE);
    }

    @Override
    public boolean accept(IndicatorItem elem) {
        String text = elem.getTextForFiltering();
        // An item with no filtering text is always accepted, so it stays visible whatever is
        // typed.
        return text == null || pattern.matcher(text).find();
    }

    public Pattern getPattern() {
        return pattern;
    }
}
