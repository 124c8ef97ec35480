/*
 * Abstract base panel for line elements that can be dragged as indicator sources. It keeps the
 * chart controller and model given at construction and sets a shared MigLayout. createTransferable
 * wraps them for a transfer and, as a side step, records the enclosing Subgraph. getSubgraph
 * returns null until a transfer has been created.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.line;

import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.subgraph.Subgraph;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxElementController;
import com.fenvetro.dxchartpro.swing.ui.datatransfer.IndicatorModelsTransferable;
import com.fenvetro.dxchartpro.swing.ui.datatransfer.IndicatorTransferableSource;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public abstract class TransferableLineElement<M extends IndicatorModel> extends JPanel implements IndicatorTransferableSource, DataBoxElementController {

    private static final StylesParser styles = StylesParser.instantiate();
    private final ChartController chartController;
    protected final M indicatorModel;
    /**
     * Set only inside createTransferable and kept afterwards, even if the element later moves to
     * another container.
     */
    private Subgraph subgraph;

    protected TransferableLineElement(ChartController chartController, M indicatorModel) {
        setLayout(new MigLayout(styles.TRANSFERABLE_LINE_LAYOUT_ELEMENT_CONSTRAINT,
                                styles.TRANSFERABLE_LINE_LAYOUT_COL_CONSTRAINT));
        this.indicatorModel = indicatorModel;
        this.chartController = chartController;
    }

    @Override
    public JComponent getView() {
        return this;
    }

    @Override
    public IndicatorModelsTransferable createTransferable() {
        // Looked up at drag start rather than at construction, because the element may not yet be
        // placed inside a Subgraph when it is built. The result is null when there is no Subgraph
        // ancestor.
        subgraph = (Subgraph) SwingUtilities.getAncestorOfClass(Subgraph.class, getView());
        return new IndicatorModelsTransferable(chartController, indicatorModel);
    }

    @Override
    public Subgraph getSubgraph() {
        return subgraph;
    }

    @Override
    public ChartController getChartController() {
        return chartController;
    }

}
