/*
 * Static helpers for copying drawing models. getClone logs a CloneNotSupportedException and
 * returns null instead of throwing. duplicateDrawing adds a clone to an InternalDrawings
 * collection only when cloning succeeded.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartDrawingUtils {
    private static final Logger log = LoggerFactory.getLogger(ChartDrawingUtils.class);

    public static DrawingModel getClone(DrawingModel model) {
        try {
            return model.clone();
        } catch (CloneNotSupportedException e) {
            log.error("Can't create copy of drawing model", e);
            return null;
        }
    }

    public static void duplicateDrawing(DrawingModel model, InternalDrawings drawings) {
        DrawingModel copy = getClone(model);
        if (copy != null) {
            drawings.addDrawing(copy);
        }
    }
}
