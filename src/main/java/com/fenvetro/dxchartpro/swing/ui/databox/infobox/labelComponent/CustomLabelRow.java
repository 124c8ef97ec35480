/*
 * Pairs an empty name label and an empty value label for one custom indicator label, both set to
 * the infobox widget font. Text and colors are left to the code that uses the row.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.infobox.labelComponent;

import com.fenvetro.dxchartpro.indicator.api.IndicatorLabelDescription;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;

import javax.swing.JLabel;

public class CustomLabelRow {
    /**
     * Plain JLabels created empty, unlike the factory-made labels elsewhere in the data box.
     */
    private final JLabel nameComponent = new JLabel();
    private final JLabel valueComponent = new JLabel();
    /**
     * Kept so callers can tell which label description this row belongs to.
     */
    private final IndicatorLabelDescription labelDescription;

    public CustomLabelRow(IndicatorLabelDescription labelDescription, InfoboxSettings infoboxSettings) {
        this.labelDescription = labelDescription;

        nameComponent.setFont(infoboxSettings.getWidgetFont());
        valueComponent.setFont(infoboxSettings.getWidgetFont());
    }

    public JLabel getNameComponent() {
        return nameComponent;
    }

    public JLabel getValueComponent() {
        return valueComponent;
    }

    public IndicatorLabelDescription getLabelDescription() {
        return labelDescription;
    }
}
