/*
 * Groups the Swing controls placed around a chart: the indicators control, the scrollbar, and the
 * zoom and tuning controllers. It also builds a settings panel for them from ChartSettings and a
 * ChangeControlsObserver.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.swing.base.ChangeControlsObserver;
import com.fenvetro.dxchartpro.swing.ui.ChartZoomControl;
import com.fenvetro.dxchartpro.swing.ui.TuningController;

import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JScrollBar;

public interface ChartControlsContainer {

    JComponent getIndicatorsControl();

    JScrollBar getScrollbar();

    ChartZoomControl getZoomController();

    Container createChartControlsSettingPanel(ChartSettings chartSettings, ChangeControlsObserver changeControlsObserver);

    void destroy();

    TuningController getTuningController();

    void updateChartType(OhlcRepresentation selectedItem);
}
