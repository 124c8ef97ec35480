/*
 * Static helpers for indicator plot descriptions and chart drawings. They check how many plots a
 * description has and fetch its first plot, delete drawings of one type, and group drawings by
 * type, pairing each drawing with the controller that owns it. Because the grouping appends to a
 * caller-supplied map, drawings from several controllers can be collected into one map.
 */
package com.fenvetro.dxchartpro.swing.ui.databox;

import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

public final class DataBoxControllerUtils {

  private DataBoxControllerUtils() {
  }

  public static boolean isMultiplePlots(IndicatorDescription description) {
      return description.getPlots().size() > 1;
  }

  /**
   * Fails with IllegalArgumentException when the description has no plots.
   */
  public static IndicatorPlotDescription getFirstPlot(IndicatorDescription description) {
      if (!description.getPlots().isEmpty()) {
          return description.getPlots().get(0);
      } else {
          throw new IllegalArgumentException("should contain at least one plot: " + description);
      }
  }

  /**
   * A null mode matches every drawing, so all drawings are removed; the removal list is built as a
   * separate list before removing.
   */
  public static void deleteAllFor(DrawingType mode, SwingDrawingsController drawingsController) {
      SwingDrawings drawings = drawingsController.getDrawings();
      drawings.removeDrawings(filterByMode(drawings.getDrawingsList(), mode));
  }

  public static void collectDrawings(
          Map<DrawingType, List<Pair<ActivatableDrawing<?>, SwingDrawingsController>>> groupedByMap,
          SwingDrawingsController drawingsController
  ) {
      Iterable<ActivatableDrawing<?>> drawingsList = drawingsController.getDrawings().getDrawingsList();
      groupDrawingsByType(groupedByMap, drawingsList, drawingsController);
  }

  /**
   * Appends to any existing list for a type, so repeated calls with different controllers
   * accumulate in the same map.
   */
  public static void groupDrawingsByType(
          Map<DrawingType, List<Pair<ActivatableDrawing<?>, SwingDrawingsController>>> groupedByMap,
          Iterable<ActivatableDrawing<?>> drawingsList,
          SwingDrawingsController drawingsController
  ) {
      for (ActivatableDrawing<?> drawing : drawingsList) {
          DrawingType drawingType = drawing.getType();
          List<Pair<ActivatableDrawing<?>, SwingDrawingsController>> drawingModels = groupedByMap.computeIfAbsent(drawingType, key -> new ArrayList<>());
          drawingModels.add(new Pair<>(drawing, drawingsController));
      }
  }

  private static <X extends Drawing<?>> List<X> filterByMode(List<X> list, DrawingType mode) {
      List<X> result = new ArrayList<>(list.size());
      for (X drawing : list) {
          // Keeps drawings whose type equals mode by identity; a null mode keeps all of them.
          if (mode == null || drawing.getType() == mode) {
              result.add(drawing);
          }
      }
      return result;
  }
}
