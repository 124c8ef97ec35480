/*
 * Static helpers that inspect an indicator's plot descriptions for non-constant plots and that
 * gather, group or delete drawings by DrawingType. Grouped entries pair each drawing with the
 * controller that owns it.
 */
package com.fenvetro.dxchartpro.swing.ui.databox;

import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotAttribute;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

public final class DataBoxControllerUtils {
    private DataBoxControllerUtils() {}

    /**
     * Returns false as soon as a second non-constant plot is seen. It returns true for exactly one
     * non-constant plot, and also when every plot is constant or there are none.
     */
    public static boolean isOnlyOneNonConstantPlot(IndicatorDescription description) {
        boolean foundOne = false;
        for (IndicatorPlotDescription plotDescription : description.getPlots()) {
            if (plotDescription.getAttributes().contains(IndicatorPlotAttribute.CONSTANT)) {
                continue;
            }
            if (foundOne) {
                return false;
            }
            foundOne = true;
        }
        return true;
    }

    /**
     * Returns the first plot lacking the CONSTANT attribute in description order. It throws when
     * every plot is constant or the list is empty.
     */
    public static IndicatorPlotDescription findNonConstantPlot(IndicatorDescription description) {
        for (IndicatorPlotDescription plot : description.getPlots()) {
            if (!plot.getAttributes().contains(IndicatorPlotAttribute.CONSTANT)) {
                return plot;
            }
        }
        throw new IllegalArgumentException("should contain at least one non-constant plot: " + description);
    }

    /**
     * Removes the matching drawings from the controller's drawing set; a null mode matches and
     * removes every drawing.
     */
    public static void deleteAllFor(DrawingType mode, SwingDrawingsController drawingsController) {
        SwingDrawings drawings = drawingsController.getDrawings();
        drawings.removeDrawings(filterByMode(drawings.getDrawingsList(), mode));
    }

    public static void collectDrawings(Map<DrawingType, List<Pair<ActivatableDrawing<?>, SwingDrawingsController>>> groupedByMap,
                                       SwingDrawingsController drawingsController)
    {
        Iterable<ActivatableDrawing<?>> drawingsList = drawingsController.getDrawings().getDrawingsList();
        groupDrawingsByType(groupedByMap, drawingsList, drawingsController);
    }

    /**
     * Appends to lists already in the map, so calling it for several controllers merges their
     * drawings per type into one map.
     */
    public static void groupDrawingsByType(Map<DrawingType, List<Pair<ActivatableDrawing<?>, SwingDrawingsController>>> groupedByMap,
                                           Iterable<ActivatableDrawing<?>> drawingsList,
                                           SwingDrawingsController drawingsController)
    {
        for (ActivatableDrawing<?> drawing : drawingsList) {
            DrawingType drawingType = drawing.getType();
            List<Pair<ActivatableDrawing<?>, SwingDrawingsController>> drawingModels = groupedByMap.computeIfAbsent(
                    drawingType,
                    key -> new ArrayList<>()
            );
            drawingModels.add(new Pair<>(drawing, drawingsController));
        }
    }

    /**
     * Builds a new list and leaves the input unchanged. A null mode keeps every element.
     */
    private static <X extends Drawing<?>> List<X> filterByMode(List<X> list, DrawingType mode) {
        List<X> result = new ArrayList<>(list.size());
        for (X drawing : list) {
            if ((mode != null) && (drawing.getType() != mode)) {
                continue;
            }
            result.add(drawing);
        }
        return result;
    }
}
