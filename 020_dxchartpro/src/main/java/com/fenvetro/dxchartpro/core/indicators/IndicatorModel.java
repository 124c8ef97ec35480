/*
 * Observable indicator state whose listeners receive IndicatorEvent values through
 * notifyListeners, which wraps fireModelChanged. It also stores drawing models grouped under
 * string keys. That map starts empty and can be swapped as a whole.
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

    private Map<String, List<DrawingModel>> drawingModels = new HashMap<>();

    @Override
    public Map<String, List<DrawingModel>> getDrawingModels() {
        return drawingModels;
    }

    @Override
    public void setDrawingModels(Map<String, List<DrawingModel>> models) {
        // This stores the given reference as is, with no copy and no null check, so later changes
        // by the caller show through getDrawingModels.
        drawingModels = models;
    }

    @Override
    public String toString() {
        return "Indicator";
    }

    public void notifyListeners(IndicatorEvent indicatorEvent) {
        fireModelChanged(indicatorEvent);
    }
}
