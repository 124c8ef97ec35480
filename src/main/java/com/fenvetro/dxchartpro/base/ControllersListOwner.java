package com.fenvetro.dxchartpro.base;

/**
 * Gives a ControllersList its models and makes and drops the controller of each model.
 */
public interface ControllersListOwner<M, C> {
    M[] getModels();

    C createController(M model);

    /**
     * Called only for models dropped from getModels, with the controller they had.
     */
    void onDelete(M model, C controller);
}
