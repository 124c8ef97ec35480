/*
 * Wraps one indicator description and its package as an entry for the indicator popup list. The
 * constructor derives everything else once: whether the indicator has the LOWER attribute, which
 * attribute to report, and the text used for filtering. The builtin flag is only set by the
 * three-argument constructor and is false otherwise.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.popup;

import com.fenvetro.dxchartpro.indicator.api.IndicatorAttribute;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageDescription;

import java.util.Set;

import javax.swing.Icon;

public class StudyItem extends IndicatorItem {
    private final IndicatorPackageDescription pack;
    private final IndicatorDescription description;
    /**
     * Fixed at construction; filters and the highlighting renderer read this value, not the
     * display name from toString.
     */
    private String textForFiltering; // Searchable titles; the name if they are empty.
    private boolean isBuiltin;
    private boolean isLowerIndicator;
    private IndicatorAttribute indicatorAttribute;

    public StudyItem(IndicatorPackageDescription pack, IndicatorDescription description, boolean isBuiltin) {
        // Runs the two-argument constructor first, so every derived field is set before the
        // builtin flag.
        this(pack, description);
        this.isBuiltin = isBuiltin;
    }

    public StudyItem(IndicatorPackageDescription pack, IndicatorDescription description) {
        this.description = description;
        this.pack = pack;
        this.isLowerIndicator = description.getAttributes().contains(IndicatorAttribute.LOWER);
        // Any description without LOWER is reported as ON_VOLUME, so this getter only ever returns
        // one of these two values.
        indicatorAttribute = this.isLowerIndicator ? IndicatorAttribute.LOWER : IndicatorAttribute.ON_VOLUME;
        // getSearchableTitles must not return null here, because isEmpty is called on it directly.
        textForFiltering = description.getSearchableTitles();
        if (textForFiltering.isEmpty()) {
            textForFiltering = description.getName();
        }
    }

    @Override
    public IndicatorPackageDescription getPack() {
        return pack;
    }

    @Override
    public IndicatorDescription getDescription() {
        return description;
    }

    @Override
    public Icon getIcon() {
        // Reads the attributes again on each call instead of using the isLowerIndicator field, so
        // the icon follows the description's current attribute set.
        Set<IndicatorAttribute> atts = description.getAttributes();
        boolean shouldUseLowerIndicator = atts.contains(IndicatorAttribute.LOWER);
        return shouldUseLowerIndicator ? LOWER : UPPER;
    }

    @Override
    public String toString() {
        return description.getName();
    }

    @Override
    public String getTextForFiltering() {
        return textForFiltering;
    }

    public boolean isBuiltin() {
        return isBuiltin;
    }

    public boolean isLowerIndicator() {
        return isLowerIndicator;
    }

    public IndicatorAttribute getIndicatorAttribute() {
        return indicatorAttribute;
    }
}
