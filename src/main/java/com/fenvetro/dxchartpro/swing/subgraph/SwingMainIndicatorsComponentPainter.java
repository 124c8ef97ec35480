/*
 * Paints the main chart pane, adding the external drawings to everything the inherited painter
 * draws. setExternalDrawings stores the drawing set, and each paintAll first runs the parent's
 * full sequence, then paints that set with the active drawing passed along.
 */
package com.fenvetro.dxchartpro.swing.subgraph;

import com.fenvetro.dxchartpro.api.trading.integration.WaterMarkPaintStrategy;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.core.indicators.Indicator;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingExternalDrawings;

import java.util.List;

public class SwingMainIndicatorsComponentPainter<CD extends ChartData<?>> extends SwingIndicatorsComponentPainter<CD> {

    /**
     * Null until setExternalDrawings is called; it is given to paintDrawings as it stands.
     */
    private SwingExternalDrawings externalDrawings;

    public SwingMainIndicatorsComponentPainter(List<? extends Indicator<?, ?, ?>> indicators, CD chartData,
                                               AxisConvertersAndModels convertersAndModels, InternalDrawings<?, ?> globalDrawings,
                                               StringDimensions stringDimensions, ChartSettings chartSettings, ChartConfiguration chartConfiguration,
                                               WaterMarkPaintStrategy waterMarkPaintStrategy) {
        super(indicators, chartData, convertersAndModels, globalDrawings, stringDimensions, chartSettings, chartConfiguration, waterMarkPaintStrategy);
    }

    public void setExternalDrawings(SwingExternalDrawings externalDrawings) {
        this.externalDrawings = externalDrawings;
    }

    @Override
    public void paintAll(ChartCanvas g) {
        super.paintAll(g);
        ActivatableDrawing<?> activeDrawing = getActiveDrawing();
        // External drawings are painted after the parent's steps, so they sit on top. The active
        // drawing goes in a one-element list, or null when none is active, because List.of rejects
        // a null element.
        paintDrawings(g, externalDrawings, activeDrawing != null ? List.of(activeDrawing) : null);
    }
}
