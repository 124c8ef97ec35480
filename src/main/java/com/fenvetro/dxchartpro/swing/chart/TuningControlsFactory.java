/*
 * Implementations supply the Swing widgets used in chart tuning panels: color pickers, a tuning
 * button, and components built from ChartSettings for right margin, drawing selection,
 * snap-to-candle and padding. There is also a tabbed pane made from named components. Only the
 * toggleable button has a default, a plain check box, so implementations may override it with
 * another toggle style.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.swing.base.RightExpansionMargin;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorPicker;
import com.fenvetro.dxchartpro.swing.base.component.PaddingSettingsComponent;
import com.fenvetro.dxchartpro.swing.base.component.snapToCandle.SnapToCandleComponent;
import com.fenvetro.dxchartpro.swing.ui.EditableChartControl;
import com.fenvetro.dxchartpro.swing.ui.TuningButton;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Component;
import java.awt.FontMetrics;
import java.util.Collection;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;

/**
 * Tuning controls factory.
 */
public interface TuningControlsFactory {

    ColorPicker createColorPicker(FontMetrics fontMetrics, ChartColor chartColor);

    TuningButton createTuningButton(GuiChartSpecification guiChartSpecification);

    RightExpansionMargin createRightExpansionMargin(ChartSettings configuration);

    EditableChartControl<Collection<DrawingType>> createDrawingsToAdjustSelector(ChartSettings configuration);

    SnapToCandleComponent createSnapToCandleComponent(ChartSettings configuration);

    PaddingSettingsComponent createPaddingSettingsComponent(ChartSettings configuration);

    /**
     * Returns a new check box on each call, so each caller gets its own button.
     */
    default AbstractButton createToggleableButton() {
        return new JCheckBox();
    }

    JTabbedPane createTabbedPane(Map<String, Component> objectToTab);
}
