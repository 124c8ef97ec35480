/*
 * Handles mouse, key and focus events while the user places a new drawing. The first accepted
 * click creates a DrawingCreationData for the current drawing mode, and each later click commits
 * another vertex. Mouse moves keep rewriting the vertex that is not yet committed, so the drawing
 * follows the pointer. When every vertex is placed, an initialization popup may appear and
 * finish() ends the session. Escape, a click on another indicators component or a focus change end
 * it or hand control back through setCorrectMouseListener.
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
 * Controls events during creating new drawings.
 */
public class DrawingCreatingMouseListener extends CrosshairMouseListener {
    private final ChartController chartController;
    /**
     * Drawing under construction; null whenever nothing has been started, which the handlers use
     * to tell a fresh start from a continuation.
     */
    private DrawingCreationData<?> creationData;

    public DrawingCreatingMouseListener(IndicatorsComponentInputListener indicatorsComponentInputListener, ChartController chartController) {
        super(indicatorsComponentInputListener, chartController.getModel().getData());
        this.chartController = chartController;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        TimeAxisConverter converter = chartController.getView().getSubgraphsPanel().getTimeAxis().getConverter();

        // Only events from an indicators component can scroll the viewport; the subgraph owning it
        // supplies the price converter, the axis configuration and whether vertical scrolling is
        // allowed.
        if (e.getSource() instanceof IndicatorsComponent) {
            IndicatorsComponent source = (IndicatorsComponent) e.getSource();
            SwingSubgraphController<?> subgraphController = indicatorsComponentInputListener.findSubgraphControllerBy(source);
            Subgraph subgraph = subgraphController.getView();
            PriceAxisConverterModel priceConverterModel = subgraph.getPriceAxis().getPriceAxisConverter().getModel();
            chartController.getViewportController().scrollIfNeeded(source, e.getPoint(), converter, priceConverterModel,
                    subgraph.getModel().getPriceAxisConfiguration(), subgraph.getModel().isVerticalScrollAvailable());
        }

        // The base press, drag and release handlers call mouseMoved, so this override, with its
        // scroll check and point rewrite, also runs for those events.
        super.mouseMoved(e);
        // Only the live vertex at index clicksCount moves; committed vertices stay where they were
        // placed.
        if (creationData != null) {
            creationData.rewriteLastPoint(e);
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // With the keep-tool-active setting on, the first Escape discards a half-made drawing, and
        // an Escape with nothing in progress switches the drawing mode to NO. With the setting
        // off, Escape only discards the drawing in progress, if any.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            ChartConfiguration chartConfiguration = chartController.getChartConfiguration();
            boolean keepDrawingToolActive = chartConfiguration.getChartSettings().getKeepDrawingToolActive();
            if (keepDrawingToolActive && creationData == null) {
                chartConfiguration.setDrawingMode(DrawingMode.NO);
            } else {
                finish();
            }
            // Runs after either branch, so the input listener re-picks the listener that fits the
            // new state.
            indicatorsComponentInputListener.setCorrectMouseListener();
        }
    }


    @Override
    public void focusLost(FocusEvent e) {
        // Focus moving to a different component triggers the listener switch; focus staying on
        // the same component leaves creation untouched.
        if (!Objects.equals(e.getComponent(), e.getOppositeComponent())) {
            indicatorsComponentInputListener.setCorrectMouseListener();
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        // Clicks are expected to come from an indicators component; the cast fails for any other
        // source.
        IndicatorsComponent indicatorsComponent = (IndicatorsComponent) e.getSource();
        SwingSubgraphController<?> subgraphController = indicatorsComponentInputListener.findSubgraphControllerBy(indicatorsComponent);

        // Even mid-creation, a click on an existing drawing takes precedence over starting or
        // extending the new one.
        if (subgraphController.activateDrawingBy(e, indicatorsComponentInputListener)) {
            //we have clicked on existing drawing, activate it
            return;
        }

        if (creationData == null) { // start drawing
            // Without a valid price scale on this subgraph the click is ignored and creation does
            // not begin.
            if (!subgraphController.getConvertersAndModels().getPriceAxisConverter().getModel().isValidScale()) {
                return;
            }
            DrawingMode drawingMode = chartController.getModel().getConfiguration().getDrawingMode();
            creationData = new DrawingCreationData<>(drawingMode, chartController, subgraphController, chartController.getModel());
            // Starting a drawing turns off the hide-all-drawings setting so the new drawing shows.
            showHiddenDrawings();
        } else if (indicatorsComponent != creationData.getIndicatorsComponent()) {
            finish();
            return;
        }

        // addNewPoint returns true once the last vertex is placed and saves the drawing itself;
        // finish() then only passivates it and clears the session.
        if (creationData.addNewPoint(e)) {
            creationData.showInitializingPopup();
            finish();
        }
    }

    private void showHiddenDrawings() {
        // Each link of the chain is null-checked, so a missing model, configuration or settings
        // object just leaves the hide setting alone.
        if (chartController != null
            && chartController.getModel() != null
            && chartController.getModel().getConfiguration() != null) {
            final ChartSettings chartSettings = chartController.getModel().getConfiguration().getChartSettings();
            if (chartSettings != null
                && chartSettings.getHideAllDrawings()) {
                chartSettings.setHideAllDrawings(false);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Does nothing when no drawing is in progress, so a second call does not notify the
        // controller again.
        if (creationData != null) {
            creationData.dispose();
            creationData = null;
            chartController.drawingCreationFinished();
        }
    }
}
