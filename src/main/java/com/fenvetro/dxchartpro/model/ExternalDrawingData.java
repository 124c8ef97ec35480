/*
 * Stores drawing models supplied from outside, grouped by DrawingType, and keeps two groups of
 * listeners informed. Update listeners get reset or update events when a whole type is replaced or
 * a keyed subset changes. External listeners hear about single models whose own CHANGED event
 * fires, and about bulk removals. Each model added here gets a listener that forwards its changes,
 * and models leaving the store have their listeners cleared.
 */
package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.externaldrawing.ExternalDrawingModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.event.ExternalDrawingEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ExternalDrawingData {

    /**
     * Holds one list per type. Reset never stores an empty list, but update and removeModel can
     * leave one empty until removeModels prunes it.
     */
    private final Map<DrawingType, List<ExternalDrawingModel<?>>> modelsMap = new HashMap<>();
    private List<ModelListener<ExternalDrawingEvent>> updateListeners = new ArrayList<>();
    private final List<ExternalDrawingListener> externalListeners = new ArrayList<>();

    public void addUpdateListeners(ModelListener<ExternalDrawingEvent> listener) {
        this.updateListeners.add(listener);
    }

    /**
     * Drops every model of the type, clearing their listeners, before storing a copy of the new
     * collection. An empty collection leaves the type absent, and a reset event fires either way.
     */
    public void reset(DrawingType type, Collection<? extends ExternalDrawingModel<?>> list) {
        Objects.requireNonNull(list);
        Objects.requireNonNull(type);
        removeModelsByType(type);
        if (!list.isEmpty()) {
            modelsMap.put(type, new ArrayList<>(list));
            list.forEach(this::addListener);
        }
        fireResetEvent(type);
    }

    /**
     * Fires a reset event even if the type had no models.
     */
    public void remove(DrawingType type) {
        removeModelsByType(type);
        fireResetEvent(type);
    }

    public void update(DrawingType type, Collection<? extends ExternalDrawingModel<?>> forUpdate, Collection<Object> forRemove) {
        // The type must already have a list here, otherwise the stream call below throws
        // NullPointerException.
        List<ExternalDrawingModel<?>> models = modelsMap.get(type);
        Map<Object, ExternalDrawingModel<?>> modelKeyMap = new HashMap<>();
        // Indexes the current models by id so that removal and update keys resolve in one lookup.
        // A later model with the same id overwrites an earlier one.
        models.stream().forEach(model -> modelKeyMap.put(model.getId(), model));

        Collection<Object> removed = new ArrayList<>();
        Collection<Object> updated = new ArrayList<>();
        // Removals run before updates and go by id. Ids that are not stored are skipped.
        if (!emptyOrNull(forRemove)) {
            forRemove.stream()
                    .filter(key -> modelKeyMap.keySet().contains(key))
                    .map(key -> modelKeyMap.get(key))
                    .forEach(model -> {
                        removed.add(model.getId());
                        removeModel(model);
                    });
        }
        if (!emptyOrNull(forUpdate)) {
            // distinct uses the models' equals. A new id appends the model and hooks its change
            // listener, while a known id copies the incoming state into the stored model. Either
            // way the id is reported as updated, e.g. a new a and an existing b give
            // updated=[a,b].
            forUpdate.stream().distinct().forEach(model -> {
                ExternalDrawingModel<?> drawingModel = modelKeyMap.get(model.getId());
                if (drawingModel == null) {
                    drawingModel = model;
                    addListener(model);
                    models.add(model);
                } else {
                    drawingModel.update(model);
                }
                updated.add(drawingModel.getId());
            });
        }
        // Listeners are notified only if something was updated or removed.
        fireUpdateEvent(type, updated, removed);
    }

    public Set<DrawingType> getTypes() {
        // Returns the map's live key view, not a copy.
        return modelsMap.keySet();
    }

    public List<ExternalDrawingModel<?>> getModelsByType(DrawingType type) {
        return modelsMap.get(type);
    }

    public void addExternalDrawingListener(ExternalDrawingListener listener) {
        externalListeners.add(listener);
    }

    /**
     * Each model is removed from the list for its own getType. External listeners receive only the
     * models actually found, and update listeners are not notified. The key set is copied before
     * types with empty lists are pruned, so removing keys does not disturb the iteration.
     */
    public void removeModels(List<ExternalDrawingModel<?>> models) {
        Collection<ExternalDrawingModel<?>> removed = new HashSet<>();
        models.stream().forEach(model -> {
            if (removeModel(model)) {
                removed.add(model);
            }
        });
        externalListeners.forEach(externalDrawingListener -> {
            externalDrawingListener.removed(removed);
        });
        new ArrayList<>(modelsMap.keySet()).forEach(type -> {
            if (modelsMap.get(type) == null || modelsMap.get(type).isEmpty()) {
                modelsMap.remove(type);
            }
        });
    }

    /**
     * Returns false when the model's type has no list or the model is not in it, and then its
     * listeners stay attached.
     */
    private boolean removeModel(ExternalDrawingModel<?> model) {
        List<? extends ExternalDrawingModel<?>> list = modelsMap.get(model.getType());
        if (list != null && list.contains(model)) {
            model.clearListeners();
            return list.remove(model);
        }
        return false;
    }

    private void fireResetEvent(DrawingType type) {
        if (!updateListeners.isEmpty()) {
            updateListeners.forEach(listener -> listener.onModelChange(ExternalDrawingEvent.createResetEvent(type)));
        }
    }

    private void fireUpdateEvent(DrawingType type, Collection<Object> updated, Collection<Object> removed) {
        if (!updateListeners.isEmpty() && (!emptyOrNull(updated) || !emptyOrNull(removed))) {
            updateListeners.forEach(listener -> listener.onModelChange(ExternalDrawingEvent.createUpdateEvent(type, updated, removed)));
        }
    }

    private static boolean emptyOrNull(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    private void addListener(ExternalDrawingModel<?> model) {
        // Only CHANGED events are forwarded, each as a single-element collection to every external
        // listener.
        model.addModelListener(event -> {
            if (event == DrawingEvent.CHANGED) {
                notifyExternalListeners(model);
            }
        });
    }

    private boolean removeModelsByType(DrawingType type) {
        if (modelsMap.get(type) == null) {
            return false;
        } else {
            modelsMap.get(type).stream().forEach(model -> model.clearListeners());
            modelsMap.remove(type);
            return true;
        }
    }

    private void notifyExternalListeners(ExternalDrawingModel<?> model) {
        externalListeners.forEach(externalDrawingListener -> {
            externalDrawingListener.updated(Collections.singleton(model));
        });
    }
}
