package com.fenvetro.dxchartpro.base;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.common.DrawingListener;
import com.fenvetro.dxchartpro.drawing.common.DrawingsController;
import com.fenvetro.dxchartpro.drawing.register.DrawingCreator;
import com.fenvetro.dxchartpro.event.DrawingEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.naming.OperationNotSupportedException;

/**
 * <p>General interface of the drawings container. The {@link DrawingsController} owning these drawings
 * is registered as a listener of the {@link Drawings}.
 *
 * @param <D> The representation of the drawings, such as {@link Drawing}
 * @param <C> The type of {@link DrawingsController} for these drawings.
 */
public abstract class Drawings<D extends Drawing<?>, C extends DrawingsController>  {

    /**
     * Creates new drawings instance. This drawings is not complete until {@link #setOwnerAndListener}
     * is called.
     *
     * @param factory The pre-configured factory to create drawings.
     */
    public Drawings(final DrawingCreator<D> factory) {
        this.factory = factory;
    }

    protected final DrawingCreator<D> factory; // drawings factory

    /**
     * Stays null until setOwnerAndListener is called.
     */
    protected ModelListener<DrawingEvent> drawingListener;

    protected C drawingsOwner;
    /**
     * Holds the owner as well as external listeners; all of them are told when drawings are
     * recreated.
     */
    private final Collection<DrawingListener> listeners = new ArrayList<>(3); // observers

    /**
     * Assigns the owner of these drawings and the drawing model listener.
     * If an owner or listener was already assigned, the previous owner is unregistered
     * and the drawings are re-created.
     *
     * @param owner The owner of these drawings.
     * @param listener Listener of the drawings events.
     */
    public void setOwnerAndListener(final C owner, final ModelListener<DrawingEvent> listener) {
        assert owner != null && listener != null;
        // True when either an owner or a listener was set before, which means existing drawings
        // were built for the old pair.
        final boolean valuesReset = !(drawingsOwner == null && drawingListener == null);
        // Only the previous owner is dropped from the listeners; external listeners are kept.
        if (valuesReset && drawingsOwner != null)
            listeners.remove(drawingsOwner);
        drawingsOwner = owner;
        drawingListener = listener;
        listeners.add(drawingsOwner);
        // On first assignment nothing is recreated; later assignments rebuild the drawings so they
        // use the new listener.
        if (valuesReset)
            recreateDrawings();
    }


    /**
     * Re-creates drawings and notifies the drawing listeners.
     */
    public void recreateDrawings() {
        // Subclasses rebuild first so that listeners are notified only once the new drawings
        // exist.
        internalRecreateDrawings();
        notifyListeners();
    }

    public void notifyListeners() {
        listeners.forEach(DrawingListener::onRecreateDrawings);
    }

    protected abstract void internalRecreateDrawings();

    /**
     * Adds a drawing described by the given model.
     *
     * @param drawingModel The model of the drawing to add.
     * @throws OperationNotSupportedException if this drawings does not allow adding drawings.
     */
    public void addDrawing(final DrawingModel drawingModel) throws OperationNotSupportedException {
        // Adding is unsupported by default; containers that allow it must override this method.
        throw new OperationNotSupportedException("Add operation is not supported.");
    }

    /**
     * Removes the collection of {@link Drawing} objects.
     *
     * @param drawings The list of drawings to remove.
     */
    public abstract void removeDrawings(List<D> drawings);
    public abstract List<D> getDrawingsList();

    public void addDrawingListener(final DrawingListener listener) {
        listeners.add(listener);
    }
    public void removeDrawingListener(final DrawingListener listener) {
        listeners.remove(listener);
    }
}
