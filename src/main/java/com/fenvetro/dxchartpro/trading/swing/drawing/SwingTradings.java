/*
 * Ties the trading drawings to Swing activatable drawings. Every drawing event is handed on to the
 * owning controller, whatever the event holds.
 */
package com.fenvetro.dxchartpro.trading.swing.drawing;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.register.DrawingCreator;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;
import com.fenvetro.dxchartpro.trading.drawing.Tradings;
import com.fenvetro.dxchartpro.trading.drawing.UpdateEventListener;
import com.fenvetro.dxchartpro.trading.model.TradingChartData;

/**
 * Tradings owned by a {@link SwingDrawingsController}, which is notified on drawing events.
 */
public class SwingTradings extends Tradings<ActivatableDrawing<?>, SwingDrawingsController>
    implements ModelListener<DrawingEvent>
{
    public SwingTradings(DrawingCreator<ActivatableDrawing<?>> factory, TradingChartData<?> chartData,
        UpdateEventListener updateEventListener, ChartSettings chartSettings)
    {
        super(factory, chartData, updateEventListener, chartSettings);
    }

    @Override
    public void onModelChange(DrawingEvent event) {
        // drawingsOwner comes from the superclass. The event itself is not read, so every kind of
        // drawing event triggers the same call.
        drawingsOwner.onActiveDrawingEvent();
    }
}
