/*
 * Turns an indicator element into a drag source that copies its model and, once the drop is done,
 * removes the model from its home subgraph when the target reported a move. installFor sets the
 * cursor, the handler and a mouse listener. Dragging records the source subgraph on the chart
 * panel, lets the controller add an empty subgraph if needed and starts the export. The target
 * handler sets the panel's internal-transfer flag; exportDone reads it, removes the indicators,
 * drops empty subgraphs and clears both panel fields.
 */
package com.fenvetro.dxchartpro.swing.ui.datatransfer;

import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.ChartPanel;
import com.fenvetro.dxchartpro.swing.subgraph.Subgraph;
import com.fenvetro.dxchartpro.swing.ui.databox.MouseHoverable;

import java.awt.Cursor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

public class IndicatorSourceTransferHandler extends TransferHandler {
    private final IndicatorTransferableSource transferableSource;

    public IndicatorSourceTransferHandler(IndicatorTransferableSource transferableSource) {
        this.transferableSource = transferableSource;
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Only copying is offered; a move is carried out by hand in exportDone, based on the panel
        // flag.
        return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        // The component here is the one the handler is installed on, and it must itself be a
        // transferable source; the model comes from it, not from the constructor argument.
        if (c instanceof IndicatorTransferableSource) {
            IndicatorTransferableSource controller = (IndicatorTransferableSource) c;
            return new IndicatorModelsTransferable(controller.getChartController(), controller.getModel());
        }
        throw new UnsupportedOperationException("cannot create Transferable with " + c);
    }

    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
        if (transferableSource == null) {
            return;
        }
        // A source outside any subgraph leaves the panel fields as they are.
        Subgraph subgraph = (Subgraph) SwingUtilities.getAncestorOfClass(Subgraph.class, source);
        if (subgraph == null) {
            return;
        }

        ChartController chartController = transferableSource.getChartController();
        ChartPanel chartPanel = chartController.getView();
        // A null transfer source means no drag was recorded by mouseDragged, so nothing is removed
        // or cleaned up, though the two fields below are still reset.
        if (chartPanel.getTransferSource() != null) {
            if (chartPanel.isInternalTransfer()) {
                decodeAndRemoveIndicators(data, subgraph);
            }
            chartController.removeEmptySubgraphs();
        }
        chartPanel.setTransferSource(null);
        chartPanel.setInternalTransfer(false);
    }

    private static boolean decodeAndRemoveIndicators(Transferable transferable, Subgraph subgraph) {
        if (!(transferable instanceof IndicatorModelsTransferable)) {
            return false;
        }

        final IndicatorModel[] indicators = ((IndicatorModelsTransferable) transferable).getModels();
        if (indicators == null) {
            return false;
        }

        SubgraphModel model = subgraph.getModel();

        IndicatorModel[] oldModels = model.getIndicatorModels();
        // The capacity is only a size hint; removeAll drops every entry equal to a transferred
        // model, duplicates included.
        List<IndicatorModel> newModels = new ArrayList<>(oldModels.length - indicators.length);
        newModels.addAll(Arrays.asList(oldModels));
        newModels.removeAll(Arrays.asList(indicators));
        model.setIndicatorModels(newModels.toArray(new IndicatorModel[newModels.size()]));
        return true;
    }

    public static void installFor(JComponent component, IndicatorTransferableSource transferableSource) {
        // The move cursor signals that the element can be dragged.
        component.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        component.setTransferHandler(new IndicatorSourceTransferHandler(transferableSource));

        MouseAdapter listener = new MouseAdapter() {
            // Resolved once when the listener is built; components that are not MouseHoverable get
            // no hover feedback.
            private final MouseHoverable hoverable = component instanceof MouseHoverable ? (MouseHoverable) component : null;

            @Override
            public void mouseDragged(MouseEvent e) {
                JComponent source = (JComponent) e.getSource();
                TransferHandler transferHandler = source.getTransferHandler();
                // Expects the component to sit inside both a ChartPanel and a Subgraph. The
                // transfer source must be set before exportAsDrag, so that the drop target and
                // exportDone can see it.
                ChartPanel chartPanel = (ChartPanel) SwingUtilities.getAncestorOfClass(ChartPanel.class, component);
                Subgraph subgraph = (Subgraph) SwingUtilities.getAncestorOfClass(Subgraph.class, component);
                chartPanel.setTransferSource(subgraph);
                transferableSource.getChartController().addEmptySubgraphIfNeeded(subgraph.getModel());
                transferHandler.exportAsDrag(source, e, COPY);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                if (hoverable != null) {
                    hoverable.onMouseHover();
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (hoverable != null) {
                    hoverable.onMouseUnhover();
                }
            }
        };

        component.addMouseMotionListener(listener);
        component.addMouseListener(listener);
    }
}
