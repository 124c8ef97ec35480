/*
 * Handles input while a new drawing is being placed: each accepted click on an indicators
 * component fixes a vertex, and mouse moves carry the pending vertex with the pointer. The first
 * click that does not reactivate an existing drawing creates the creation data from the chart's
 * configured drawing mode and turns off hiding of drawings. Creation ends when the drawing has all
 * its vertices, or when a click lands on a different indicators component. At that point finish
 * disposes the data and notifies the chart controller. Escape, or focus moving to another
 * component, asks the input listener to choose its listener again.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.subgraph.IndicatorsComponent;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Objects;

public class DrawingCreatingMouseListener extends CrosshairMouseListener {

    private final ChartController chartController;
    /**
     * Null while no drawing is in progress. It is set on the first accepted click and cleared only
     * in finish.
     */
    private DrawingCreationData<?> creationData;

    public DrawingCreatingMouseListener(
            IndicatorsComponentInputListener indicatorsComponentInputListener, ChartController chartController) {
        super(indicatorsComponentInputListener, chartController.getModel().getData());
        this.chartController = chartController;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        TimeAxisConverter converter = chartController.getView().getSubgraphsPanel().getTimeAxis().getConverter();
        // Lets the viewport controller scroll for the pointer's x before the cursor data and the
        // pending vertex are updated.
        chartController.getViewportController().scrollIfNeeded(e.getPoint().x, converter);
        super.mouseMoved(e);
        // Before the first click there is no vertex to move.
        if (creationData != null) {
            creationData.rewriteLastPoint(e);
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            indicatorsComponentInputListener.setCorrectMouseListener();
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        // A focus change to a different component ends creation mode.
        if (!Objects.equals(e.getComponent(), e.getOppositeComponent())) {
            indicatorsComponentInputListener.setCorrectMouseListener();
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);

        // The cast assumes this listener is attached only to indicators components.
        IndicatorsComponent indicatorsComponent = (IndicatorsComponent) e.getSource();
        SwingSubgraphController<?> subgraphController =
                indicatorsComponentInputListener.findSubgraphControllerBy(indicatorsComponent);
        // to activate drawing instead of creation new
        if (subgraphController.activateDrawingBy(e, indicatorsComponentInputListener)) {
            return;
        }

        if (creationData == null) {
            // No drawing is started while the price axis scale is invalid, because vertex prices
            // are converted through that axis.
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

        // True once the click count equals the drawing's vertex count. For example, a two-vertex
        // drawing completes on the second click, which shows its initializing popup and then
        // finishes.
        if (creationData.addNewPoint(e.getPoint())) {
            creationData.showInitializingPopup();
            finish();
        }
    }

    /**
     * Turns off the "hide all drawings" setting so that the drawing being created is visible.
     */
    private void showHiddenDrawings() {
        // Each link is checked, so a missing model or configuration simply leaves the setting
        // unchanged.
        if (chartController != null
                && chartController.getModel() != null
                && chartController.getModel().getConfiguration() != null) {

            ChartSettings chartSettings = chartController.getModel().getConfiguration().getChartSettings();
            if (chartSettings != null && chartSettings.getHideAllDrawings()) {
                chartSettings.setHideAllDrawings(false);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Guarded so finish is a no-op when nothing is being created. Clearing the field lets the
        // next click start a fresh drawing.
        if (creationData != null) {
            creationData.dispose();
            creationData = null;
            chartController.drawingCreationFinished();
        }
    }
}
