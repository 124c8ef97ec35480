package com.fenvetro.dxchartpro.drawing.register;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.common.Drawing;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Drawing register that creates each model's drawing with the factory registered for its type.
 */
public abstract class DrawingManager<D extends Drawing<?>> implements DrawingRegister<D>, DrawingCreator<D> {

    private final Map<DrawingType, Function<DrawingModel, ? extends D>> factories = new HashMap<>();

    @Override
    public void registerDrawingType(DrawingType type, Function<DrawingModel, ? extends D> factory) {
        factories.put(type, factory);
    }

    /**
     * @throws IllegalArgumentException when no factory is registered for the model's type
     */
    @Override
    public D createDrawing(DrawingModel model) {
        Function<DrawingModel, ? extends D> factory = factories.get(model.getType());
        if (factory == null) {
            throw new IllegalArgumentException("No drawing registered for type " + model.getType());
        }
        return factory.apply(model);
    }
}
