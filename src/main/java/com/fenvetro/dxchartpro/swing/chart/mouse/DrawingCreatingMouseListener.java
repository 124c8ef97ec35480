/*
 * Handles input while a drawing tool is active. Clicks on an indicators component build a new
 * drawing point by point through a DrawingCreationData, and mouse moves make the pending vertex
 * follow the pointer. The first click on a subgraph with a valid price scale creates the creation
 * data and unhides drawings. The click that supplies the last vertex saves the drawing, may open
 * its tuning panel, and finishes. Escape, a click on another indicators component, or finish
 * throws away the unfinished drawing and tells the chart controller; Escape and focus loss then
 * ask the input listener to choose the mouse listener again.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverterModel;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.subgraph.IndicatorsComponent;
import com.fenvetro.dxchartpro.swing.subgraph.Subgraph;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Handles mouse events for drawing creation mode.
 *
 */
public class DrawingCreatingMouseListener extends CrosshairMouseListener {

    private final ChartController chartController;
    /**
     * Null while no drawing is being built; set by the first accepted click and cleared by finish.
     */
    private DrawingCreationData<?> creationData;

    public DrawingCreatingMouseListener(IndicatorsComponentInputListener indicatorsComponentInputListener, ChartController chartController) {
        super(indicatorsComponentInputListener, chartController.getModel().getData());
        this.chartController = chartController;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        TimeAxisConverter converter = chartController.getView().getSubgraphsPanel().getTimeAxis().getConverter();
        if (e.getSource() instanceof IndicatorsComponent) {
            IndicatorsComponent source = (IndicatorsComponent) e.getSource();
            Subgraph subgraph = indicatorsComponentInputListener.findSubgraphControllerBy(source).getView();
            PriceAxisConverterModel priceConverterModel = subgraph.getPriceAxis().getPriceAxisConverter().getModel();

            // The scroll check runs only when the source is an IndicatorsComponent, since finding
            // the subgraph needs that component. It happens before the crosshair and pending point
            // are updated.
            chartController.getViewportController().scrollIfNeeded(source, e.getPoint(), converter, priceConverterModel, subgraph.getModel().getPriceAxisConfiguration(), subgraph.getModel().isVerticalScrollAvailable());
        }

        super.mouseMoved(e);
        if (creationData != null) {
            // rewriteLastPoint ignores events whose source is not the component the drawing was
            // started on.
            creationData.rewriteLastPoint(e);
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            ChartConfiguration chartConfiguration = chartController.getChartConfiguration();
            // With the keep-tool-active setting on and nothing in progress, Escape turns drawing
            // mode off. Otherwise finish throws away any drawing in progress and the drawing mode
            // is not changed here.
            if (chartConfiguration.getChartSettings().getKeepDrawingToolActive() && creationData == null) {
                chartConfiguration.setDrawingMode(DrawingMode.NO);
            } else {
                finish();
            }
            indicatorsComponentInputListener.setCorrectMouseListener();
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Focus moving to another component re-selects the mouse listener.
        if (!Objects.equals(e.getComponent(), e.getOppositeComponent())) {
            indicatorsComponentInputListener.setCorrectMouseListener();
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        IndicatorsComponent indicatorsComponent = (IndicatorsComponent) e.getSource();
        SwingSubgraphController<?> subgraphController = indicatorsComponentInputListener.findSubgraphControllerBy(indicatorsComponent);
        // A positive result from tryActivateDrawing ends handling, so this click adds no point.
        if (subgraphController.tryActivateDrawing(e, indicatorsComponentInputListener) > 0) {
            return;
        }

        if (creationData == null) {
            // Without a valid price scale no drawing is started, and the click only updates focus
            // through super.mouseClicked.
            if (!subgraphController.getConvertersAndModels().getPriceAxisConverter().getModel().isValidScale()) {
                return;
            }
            DrawingMode drawingMode = chartController.getModel().getConfiguration().getDrawingMode();
            creationData = new DrawingCreationData<>(drawingMode, chartController, subgraphController, chartController.getModel());
            showHiddenDrawings();
        } else if (indicatorsComponent != creationData.getIndicatorsComponent()) {
            finish();
            return;
        }

        // For a drawing with two vertices, the first click fixes point 0 and activates the
        // drawing. The second click fixes point 1, saves the drawing, may show the tuning popup,
        // and finishes.
        if (creationData.addNewPoint(e)) {
            creationData.showInitializingPopup();
            finish();
        }
    }

    private void showHiddenDrawings() {
        // Each link of the chain is checked for null, and the method does nothing if any is
        // missing.
        if (chartController == null || chartController.getModel() == null ||
            chartController.getModel().getConfiguration() == null) {
            return;
        }
        ChartSettings chartSettings = chartController.getModel().getConfiguration().getChartSettings();
        if (chartSettings != null && chartSettings.getHideAllDrawings()) {
            chartSettings.setHideAllDrawings(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Calling finish again after creationData is cleared only runs the empty super.finish, so
        // drawingCreationFinished is sent once per drawing.
        if (creationData != null) {
            creationData.dispose();
            creationData = null;
            chartController.drawingCreationFinished();
        }
    }
}
