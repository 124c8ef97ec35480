/*
 * Copies drawing models: one helper clones and returns null, after logging, when cloning is
 * refused; the other adds the copy to a drawing collection only if cloning succeeded.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ChartDrawingUtils {

    private static final Logger log = LoggerFactory.getLogger(ChartDrawingUtils.class);

    /**
     * Throws, so that even a reflective call cannot create an instance.
     */
    private ChartDrawingUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * On CloneNotSupportedException the error is logged and null returned, so callers must check
     * for null.
     */
    public static DrawingModel getClone(DrawingModel drawing) {
        try {
            return drawing.clone();
        } catch (CloneNotSupportedException e) {
            log.error("Can't create copy of drawing model", e);
            return null;
        }
    }

    public static void duplicateDrawing(DrawingModel drawingToDup, InternalDrawings<?, ?> drawings) {
        DrawingModel copy = getClone(drawingToDup);
        // A failed clone adds nothing, and the only trace is the logged error.
        if (copy != null) {
            drawings.addDrawing(copy);
        }
    }

}
