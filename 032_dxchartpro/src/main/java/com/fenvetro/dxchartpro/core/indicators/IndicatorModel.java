/*
 * Indicator model that passes IndicatorEvents to listeners through SimpleModel and holds drawing
 * models in lists grouped under string keys.
 */
package com.fenvetro.dxchartpro.core.indicators;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingModels;
import com.fenvetro.dxchartpro.event.IndicatorEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class IndicatorModel extends SimpleModel<IndicatorEvent> implements DrawingModels {

  /**
   * Starts empty; the setter swaps the reference, and the getter returns this same map, so
   * callers' edits change the model.
   */
  private Map<String, List<DrawingModel>> drawingModels = new HashMap<>();

  @Override
  public String toString() {
    return "Indicator";
  }

  public void notifyListeners(IndicatorEvent indicatorEvent) {
    // Forwards the event straight to the fireModelChanged method inherited from SimpleModel.
    fireModelChanged(indicatorEvent);
  }

  @Override
  public Map<String, List<DrawingModel>> getDrawingModels() {
    return drawingModels;
  }

  @Override
  public void setDrawingModels(Map<String, List<DrawingModel>> drawingModels) {
    this.drawingModels = drawingModels;
  }
}
