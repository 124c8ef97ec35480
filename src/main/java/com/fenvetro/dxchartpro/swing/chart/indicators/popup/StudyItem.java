/*
 * Wraps one indicator description and its package as an item for the indicator popup. The
 * constructor works out once whether the indicator is a lower one, which attribute goes with it,
 * and which text filtering should match. The getters then only return these stored values.
 * isBuiltin is set only by the three-argument constructor.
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
    private String textForFiltering;
    /**
     * Not final, because the three-argument constructor sets it after delegating; an item made
     * with the two-argument constructor keeps false.
     */
    private boolean isBuiltin;

    private final boolean isLowerIndicator;
    private final IndicatorAttribute indicatorAttribute;

    public StudyItem(IndicatorPackageDescription pack, IndicatorDescription description, boolean isBuiltin) {
        this(pack, description);
        this.isBuiltin = isBuiltin;
    }

    public StudyItem(IndicatorPackageDescription pack, IndicatorDescription description) {
        this.description = description;
        this.pack = pack;

        isLowerIndicator = description.getAttributes().contains(IndicatorAttribute.LOWER);
        // Any description without LOWER maps to ON_VOLUME, for example one whose attribute set is
        // empty.
        indicatorAttribute = isLowerIndicator ? IndicatorAttribute.LOWER : IndicatorAttribute.ON_VOLUME;

        // Searchable titles are used for filtering; the name takes over only when they are the
        // empty string.
        textForFiltering = description.getSearchableTitles();
        if (textForFiltering.isEmpty()) {
            textForFiltering = description.getName();
        }
    }

    @Override
    public Icon getIcon() {
        // Runs the same LOWER test as the constructor on each call instead of reading
        // isLowerIndicator, so the icon follows the description's current attribute set.
        Set<IndicatorAttribute> attributes = description.getAttributes();
        boolean shouldUseLowerIndicator = attributes.contains(IndicatorAttribute.LOWER);
        return shouldUseLowerIndicator ? LOWER : UPPER;
    }

    @Override
    public String toString() {
        return description.getName();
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
