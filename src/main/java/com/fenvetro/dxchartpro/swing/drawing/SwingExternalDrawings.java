/*
 * Holds drawings built from external drawing data. As a model listener, it forwards every drawing
 * event to the owner's onActiveDrawingEvent without inspecting the event.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.drawing.externaldrawing.ExternalDrawings;
import com.fenvetro.dxchartpro.drawing.register.DrawingCreator;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.model.ExternalDrawingData;

public class SwingExternalDrawings extends ExternalDrawings<ActivatableDrawing<?>, SwingDrawingsController>
    implements ModelListener<DrawingEvent> {

    public SwingExternalDrawings(DrawingCreator<ActivatableDrawing<?>> factory,
        ExternalDrawingData externalDrawingData)
    {
        // ExternalDrawings builds and keeps the drawings from the given creator and data.
        super(factory, externalDrawingData);
    }

    @Override
    public void onModelChange(DrawingEvent event) {
        drawingsOwner.onActiveDrawingEvent();
    }
}
