/*
 * Chainable panel API. Each of custom, price, time and point returns a DrawingCoordinatesPanel of
 * the same type, so calls can be chained, and view yields the AWT component to display.
 */
package com.fenvetro.dxchartpro.drawing.settings;

import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.PriceLevelModel;
import com.fenvetro.dxchartpro.drawing.TimeLevelModel;

import java.awt.Component;

/**
 * Common panel for displaying drawing points
 */
public interface DrawingCoordinatesPanel<T> {
    Component view();

    DrawingCoordinatesPanel<T> custom(T model, String priceText);

    DrawingCoordinatesPanel<T> price(PriceLevelModel model);

    DrawingCoordinatesPanel<T> time(TimeLevelModel model);

    /**
     * This overload takes an extra int index alongside the model; point has a matching overload
     * below.
     */
    DrawingCoordinatesPanel<T> time(TimeLevelModel model, int index);

    DrawingCoordinatesPanel<T> point(DrawingPoint model);

    DrawingCoordinatesPanel<T> point(DrawingPoint model, int index);
}
