/*
 * Contract for pushing externally supplied drawings into a chart, grouped by drawing type: update
 * with new drawings and details, reset to a given set, or remove a type. It also takes an
 * ExternalDrawingListener and exposes chart settings.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.externaldrawing.ExternalDrawingModel;
import com.fenvetro.dxchartpro.model.ExternalDrawingListener;

import java.util.Collection;

public interface ExternalDrawingAgent {
    void update(DrawingType drawingType, Collection<? extends ExternalDrawingModel<?>> newDrawings, Collection<Object> details);

    void reset(DrawingType drawingType, Collection<? extends ExternalDrawingModel<?>> drawings);

    void remove(DrawingType drawingType);

    void setListener(ExternalDrawingListener listener);

    ChartSettings getChartSettings();

}
