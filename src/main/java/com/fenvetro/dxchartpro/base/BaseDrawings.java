package com.fenvetro.dxchartpro.base;

import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.common.DrawingsController;
import com.fenvetro.dxchartpro.drawing.register.DrawingCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base implementation of the {@link Drawings} for drawings container.
 *
 * @param <D> The representation of the drawing
 * @param <C> The controller for these drawings.
 */
public abstract class BaseDrawings<D extends Drawing<?>, C extends DrawingsController> extends Drawings<D, C> {
    /**
     * Mutable backing list owned by subclasses; callers only ever see it through the read-only
     * view below.
     */
    protected final List<D> drawings = new ArrayList<>(3);
    /**
     * Read-only live view: it reflects later changes to the drawings list without being rebuilt.
     */
    private final List<D> unmodifiable = Collections.unmodifiableList(drawings);

    public BaseDrawings(final DrawingCreator<D> factory) {
        super(factory);
    }

    /**
     * Detaches the model listener from every drawing before clearing, so removed drawings stop
     * reporting events to this container.
     */
    protected void clearDrawings() {
        drawings.forEach(drawing -> drawing.getModel().removeModelListener(drawingListener));
        drawings.clear();
    }

    @Override
    public List<D> getDrawingsList() {
        return unmodifiable;
    }

    /**
     * Uses the drawing's equals, not identity.
     */
    public boolean containsDrawing(final D drawing) {
        return drawings.contains(drawing);
    }
}
