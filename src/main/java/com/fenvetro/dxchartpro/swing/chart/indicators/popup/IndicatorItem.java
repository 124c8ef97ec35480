/*
 * Defines what an entry in the indicator popup list must supply: its package, description, icon,
 * filter text and display name. It also holds the two shared icons that subclasses choose between.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.popup;

import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageDescription;
import com.fenvetro.dxchartpro.swing.chart.Chart;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class IndicatorItem {

    /**
     * Loaded once when the class initializes and shared by every item.
     */
    public static Icon UPPER = createImageIcon("upper_indicator");
    public static Icon LOWER = createImageIcon("lower_indicator");

    private static Icon createImageIcon(String name) {
        // Resolves the image as a ".png" resource next to the Chart class, for example
        // "upper_indicator" becomes "upper_indicator.png".
        return new ImageIcon(Chart.class.getResource(name + ".png"));
    }

    public abstract IndicatorPackageDescription getPack();
    public abstract IndicatorDescription getDescription();
    public abstract Icon getIcon();
    public abstract String getTextForFiltering();

    @Override
    public abstract String toString();
}
