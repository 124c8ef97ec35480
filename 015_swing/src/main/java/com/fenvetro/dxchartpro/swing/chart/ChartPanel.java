/*
 * Swing panel that shows one chart by wrapping a chart model, a container of chart controls and a
 * specification that builds the visible layout from those controls and a subgraphs panel. The
 * constructor fills the panel through relayoutPanel and starts with the scrollbar disabled.
 * updateScrollbar then maps the model's candle counts onto that scrollbar. The panel also holds a
 * source subgraph and an internal-transfer flag for code that moves subgraphs, and never reads
 * them itself.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.subgraph.Subgraph;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

public class ChartPanel<T extends ChartControlsContainer> extends JPanel {
    private static final StylesParser styles = StylesParser.instantiate();

    private final SubgraphsPanel subgraphsPanel;
    private final ChartModel<ChartData<Component>, Component> model;
    private final T chartControls;
    private final GuiChartSpecification<T> chartSpecification;

    private Subgraph transferSource;
    private boolean internalTransfer;

    public ChartPanel(
        GuiChartSpecification<T> chartSpecification, ChartModel<ChartData<Component>, Component> model,
        T chartControls)
    {
        setLayout(new GridLayout(styles.CHART_PANEL_GRID_LAYOUT_ROWS, styles.CHART_PANEL_GRID_LAYOUT_COLS));
        this.model = model;
        this.chartControls = chartControls;
        this.chartSpecification = chartSpecification;
        this.subgraphsPanel = new SubgraphsPanel(model);
        // Starts in the NOTHING state, before any data has arrived.
        this.subgraphsPanel.showInCenter(ChartPanelState.NOTHING);
        relayoutPanel();
        disableScrollbar();
    }

    /**
     * Clears every child and adds the single component built by the specification, so calling it
     * again rebuilds the layout from the same controls and subgraphs panel.
     */
    public void relayoutPanel() {
        removeAll();
        add(chartSpecification.createChartPanel(chartControls, subgraphsPanel));
    }

    public void updateScrollbar() {
        ChartData<?> data = this.model.getData();
        int total = data.getAllCandles().getCount();
        int visible = data.getVisibleCandles().getCount();
        JScrollBar scrollbar = chartControls.getScrollbar();
        // Scrolling is enabled only when some candles are hidden. With 500 total and 100 visible,
        // the range is 0 to 500, the thumb covers 100, and a start index of 400 puts it at the far
        // end.
        scrollbar.setEnabled(total > visible);
        scrollbar.setMinimum(0);
        scrollbar.setMaximum(total);
        scrollbar.setVisibleAmount(visible);
        scrollbar.setValue(data.getStartIndex());
    }

    public void disableScrollbar() {
        JScrollBar scrollbar = chartControls.getScrollbar();
        scrollbar.setEnabled(false);
        scrollbar.setMinimum(0);
        scrollbar.setMaximum(0);
        scrollbar.setVisibleAmount(0);
        scrollbar.setValue(0);
    }

    public ChartModel<ChartData<Component>, Component> getModel() {
        return model;
    }

    public SubgraphsPanel getSubgraphsPanel() {
        return subgraphsPanel;
    }

    public boolean isInternalTransfer() {
        return internalTransfer;
    }

    public void setInternalTransfer(boolean internalTransfer) {
        this.internalTransfer = internalTransfer;
    }

    public Subgraph getTransferSource() {
        return transferSource;
    }

    public void setTransferSource(Subgraph transferSource) {
        this.transferSource = transferSource;
    }

    public T getChartControls() {
        return chartControls;
    }

}
