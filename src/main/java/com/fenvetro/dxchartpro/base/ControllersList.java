package com.fenvetro.dxchartpro.base;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one controller per model of its owner, in the order of the models.
 */
public class ControllersList<M, C> {
    private final ControllersListOwner<M, C> owner;
    private final List<M> models = new ArrayList<>();
    private final List<C> controllers = new ArrayList<>();

    public ControllersList(ControllersListOwner<M, C> owner) {
        this.owner = owner;
    }

    /**
     * Keeps the controllers of models still present, creates those of new models and drops the
     * others; the list returned by getControllers is refilled in place.
     */
    public void recreateControllers() {
        // Identity map, so a model that is equal but not the same object gets a new controller.
        Map<M, C> existing = new IdentityHashMap<>();
        for (int i = 0; i < models.size(); i++) {
            existing.put(models.get(i), controllers.get(i));
        }
        M[] newModels = owner.getModels();
        List<C> newControllers = new ArrayList<>(newModels.length);
        for (M model : newModels) {
            // remove hands an old controller out once; a model listed twice gets a new controller
            // the second time.
            C controller = existing.remove(model);
            newControllers.add(controller != null ? controller : owner.createController(model));
        }
        // Leftovers belong to models that are gone. onDelete runs before the lists are replaced.
        existing.forEach(owner::onDelete);
        models.clear();
        // List.of throws on a null model, after controllers were already created.
        models.addAll(List.of(newModels));
        controllers.clear();
        controllers.addAll(newControllers);
    }

    public List<C> getControllers() {
        return controllers;
    }
}
