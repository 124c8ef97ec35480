/*
 * Presents a color held elsewhere as a Colorable, reading and writing it through the supplied
 * getter and setter, while every listener and event call is forwarded to a wrapped SimpleModel.
 * setColor fires no event on its own; any notification depends on the setter.
 */
package com.fenvetro.dxchartpro.swing.drawing.settings;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.base.ObservableModel;
import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.drawing.Colorable;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * The class implements the ObservableModel<DrawingEvent> interface, adding observability
 */

public class ColorableModel implements Colorable, ObservableModel<DrawingEvent> {
    /**
     * Listeners live in this shared model, so clearListeners also removes listeners registered on
     * it directly.
     */
    private final SimpleModel<DrawingEvent> model;

    /**
     * Called on every getColor; nothing is cached here, so the value follows its source.
     */
    private final Supplier<ChartColor> colorGetter;
    private final Consumer<ChartColor> colorSetter;

    public ColorableModel(SimpleModel<DrawingEvent> model, Supplier<ChartColor> colorGetter, Consumer<ChartColor> colorSetter) {
        this.model = model;
        this.colorGetter = colorGetter;
        this.colorSetter = colorSetter;
    }

    @Override
    public void addModelListener(ModelListener<DrawingEvent> listener) {
        model.addModelListener(listener);
    }

    @Override
    public void removeModelListener(ModelListener<DrawingEvent> listener) {
        model.removeModelListener(listener);
    }

    @Override
    public void removeModelListenerByType(Class<?> type) {
        model.removeModelListenerByType(type);
    }

    public void clearListeners() {
        model.clearListeners();
    }

    @Override
    public void fireModelChanged(DrawingEvent event) {
        model.fireModelChanged(event);
    }

    @Override
    public ChartColor getColor() {
        return colorGetter.get();
    }

    @Override
    public void setColor(ChartColor color) {
        colorSetter.accept(color);
    }
}
