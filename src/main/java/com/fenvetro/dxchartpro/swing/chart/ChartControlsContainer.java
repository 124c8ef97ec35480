package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.swing.base.ChangeControlsObserver;
import com.fenvetro.dxchartpro.swing.ui.ChartZoomControl;
import com.fenvetro.dxchartpro.swing.ui.TuningController;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollBar;

/**
 * Abstraction of UI controls bound to a chart.
 * <p>
 * Essentially provides a way to supply swing UI components to the implementor of the chart.
 */
public interface ChartControlsContainer {

    JComponent getIndicatorsControl();

    JScrollBar getScrollbar();

    ChartZoomControl getZoomController();

    Container createChartControlsSettingPanel(ChartSettings settings, ChangeControlsObserver chartSettingsChangeObserver);

    void destroy();

    TuningController getTuningController();

    void updateChartType(OhlcRepresentation type);

    Component getRemoveIndicatorButton();

    Component getConfigureIndicatorButton();

    Icon[] getIndicatorStateImages();

}
