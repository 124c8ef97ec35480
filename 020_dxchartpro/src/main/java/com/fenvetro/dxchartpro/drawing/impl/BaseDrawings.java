/*
 * Base for drawing sets held in one flat list. Subclasses fill drawings directly, while callers
 * see it only through a read-only view that shows later changes. clearDrawings detaches the shared
 * drawingListener from each model before emptying the list, so removed drawings stop notifying.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.common.DrawingsController;
import com.fenvetro.dxchartpro.drawing.register.DrawingCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseDrawings<D extends Drawing<?>, C extends DrawingsController> extends Drawings<D, C> {

    protected final List<D> drawings = new ArrayList<>(3);
    /**
     * Wraps the live list once, so every getDrawingsList call returns this same view.
     */
    private final List<D> unmodifiable = Collections.unmodifiableList(drawings);

    public BaseDrawings(DrawingCreator<D> factory) {
        super(factory);
    }

    protected void clearDrawings() {
        drawings.forEach(d -> d.getModel().removeModelListener(drawingListener));
        drawings.clear();
    }

    @Override
    public List<D> getDrawingsList() {
        return unmodifiable;
    }

    public boolean containsDrawing(D drawing) {
        return drawings.contains(drawing);
    }

}
