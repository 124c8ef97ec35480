/*
 * Holds the two labels of one indicator row: a name label and a value label that starts as "N/A".
 * Both use the infobox widget font. Only the name label gets the theme's app text color; the value
 * label keeps its default foreground. It also keeps the indicator metadata the row was built from.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.infobox.labelComponent;

import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import javax.swing.JLabel;

public class RowLabel {

    private final JLabel nameComponent;
    private final JLabel valueComponent;

    private final IndicatorMetadata description;

    public RowLabel(IndicatorMetadata description, InfoboxSettings infoboxSetting) {
        // The label text is the metadata's own name.
        this(description, infoboxSetting, description.getName());
    }

    private RowLabel(IndicatorMetadata description, InfoboxSettings infoboxSettings, String name) {
        // The "N/A" placeholder stays until something else sets the text.
        this.valueComponent = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildPlotRowLabelNANLabelId("N/A"), "N/A");
        this.description = description;
        nameComponent = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildPlotRowLabelId(name), name);
        nameComponent.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());
        nameComponent.setFont(infoboxSettings.getWidgetFont());
        valueComponent.setFont(infoboxSettings.getWidgetFont());
    }

    public JLabel getNameComponent() {
        return nameComponent;
    }

    public JLabel getValueComponent() {
        return valueComponent;
    }

    public IndicatorMetadata getDescription() {
        return description;
    }

}
