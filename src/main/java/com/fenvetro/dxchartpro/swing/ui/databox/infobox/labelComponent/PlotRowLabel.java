/*
 * Pairs a name label and a value label for one plot row in the infobox. The name comes from the
 * plot description and uses the theme's app text color. The value starts as "N/A" until a caller
 * replaces it, and both labels use the widget font.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.infobox.labelComponent;

import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import javax.swing.JLabel;

public class PlotRowLabel {
    private final JLabel nameComponent;
    /**
     * Field initializers run before the constructor body, so this label already exists when its
     * font is set below.
     */
    private final JLabel valueComponent = DxJLabelFactory.createJLabel(
            JLabelUpdateIdUtil.buildPlotRowLabelNANLabelId("N/A"),
            "N/A"
    );
    private final IndicatorPlotDescription plotDescription;

    public PlotRowLabel(IndicatorPlotDescription plotDescription, InfoboxSettings infoboxSettings) {
        // Delegates with the plot's name, so that name is both the label text and part of its
        // update id.
        this(plotDescription, infoboxSettings, plotDescription.getName());
    }

    private PlotRowLabel(IndicatorPlotDescription plotDescription, InfoboxSettings infoboxSettings, String name) {
        this.plotDescription = plotDescription;

        nameComponent = DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildPlotRowLabelId(name),
                name
        );
        // Takes the theme color at construction only; a later theme change does not recolor this
        // label here.
        nameComponent.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());
        nameComponent.setFont(infoboxSettings.getWidgetFont());

        // Only the font is set here; the value label keeps its default color.
        valueComponent.setFont(infoboxSettings.getWidgetFont());
    }

    public IndicatorPlotDescription getPlotDescription() {
        return plotDescription;
    }

    public JLabel getNameComponent() {
        return nameComponent;
    }

    public JLabel getValueComponent() {
        return valueComponent;
    }
}
