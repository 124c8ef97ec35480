package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.swing.chart.TunableModelListener;

import org.jetbrains.annotations.NotNull;

/**
 * A static utility class that is never meant to be instantiated.
 */
public final class TunableDrawingHelper {

    private TunableDrawingHelper() {
        // Throws to block instantiation, including through reflection.
        throw new IllegalAccessError();
    }

    /**
     * A commonly used pattern of the draw model change listener. It executes the action in case of
     * the {@link DrawingEvent#CHANGED} event.
     *
     * @param action an action which should be executed in the listener
     * @return a model listener
     */
    public static TunableModelListener<DrawingEvent> createDrawingModelChangeListener(@NotNull Runnable action) {
        // Other event types are ignored, so the action runs only on CHANGED.
        return event -> {
            if (DrawingEvent.CHANGED == event) {
                action.run();
            }
        };
    }
}
