/*
 * Builds the subgraph's two parts in its constructor and lays them out with BorderLayout, with the
 * indicators component in the centre and the price axis to the east. Both get the same axis
 * converters and models. A click on the axis opens a tuning popup, and its tunable is built at
 * click time. The getters expose the parts, the subgraph model and the controller to other chart
 * code.
 */
package com.fenvetro.dxchartpro.swing.subgraph;

import com.fenvetro.dxchartpro.api.trading.integration.WaterMarkPaintStrategy;
import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.core.indicators.Indicator;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.GuiChartSpecification;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.tools.SwingStringDimensions;
import com.fenvetro.dxchartpro.swing.ui.TuningController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import javax.swing.JPanel;

/**
 * View of one subgraph: its indicators component with the price axis strip on the right.
 */
public class Subgraph extends JPanel {
    private final SubgraphModel model;
    private final ChartController chartController;
    private final IndicatorsComponent indicatorsComponent;
    private final SwingPriceAxis priceAxis;

    public Subgraph(ChartModel<ChartData<Component>, Component> chartModel,
                    List<? extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>> indicators,
                    AxisConvertersAndModels convertersAndModels,
                    SubgraphModel model,
                    ChartConfiguration chartConfiguration,
                    SwingDrawings drawings,
                    SwingPaintersFactory<?> paintersFactory,
                    GuiChartSpecification<?> chartSpecification,
                    SwingIndicatorsComponentPainterFactory indicatorsComponentPainterFactory,
                    WaterMarkPaintStrategy waterMarkPaintStrategy,
                    ChartController chartController) {
        // The layout is set through the JPanel constructor, before any child is added.
        super(new BorderLayout());
        this.model = model;
        this.chartController = chartController;
        // Measures text against this panel and is shared by the price axis painter and its model.
        StringDimensions stringDimensions = new SwingStringDimensions(this);
        // The price axis model must exist before the indicators component, whose painter draws
        // the price grid from its marks.
        priceAxis = (SwingPriceAxis) paintersFactory.createPriceAxisPainter(convertersAndModels.getPriceAxisConverter(),
            convertersAndModels.createPriceAxisModel(HostSpecificationReference.getLocaleProvider(), stringDimensions),
            stringDimensions, indicators);
        indicatorsComponent = new IndicatorsComponent(chartModel, indicators, convertersAndModels, drawings,
            chartConfiguration.getChartSettings(), chartConfiguration, indicatorsComponentPainterFactory,
            waterMarkPaintStrategy, chartController);
        add(indicatorsComponent, BorderLayout.CENTER);
        // With EAST, the axis keeps its preferred width while the indicators component takes the
        // rest of the space.
        add(priceAxis, BorderLayout.EAST);
        // A click on the price axis opens its settings: scale, percent, manual range and fitting.
        TuningController priceAxisTuning = new TuningController(priceAxis, null, chartSpecification);
        // The listener is on the axis only; clicks elsewhere in the subgraph are not handled here.
        priceAxis.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A new tunable is built on each click so it reads the converter's current model.
                // The flag is true when the subgraph holds more than one indicator.
                priceAxisTuning.setTunable(new PriceAxisTunable(
                    convertersAndModels.getPriceAxisConverter().getModel(), indicators.size() > 1));
                // Must follow setTunable so the popup acts on the tunable just built.
                priceAxisTuning.onTuningClick();
            }
        });
    }

    public IndicatorsComponent getIndicatorsComponent() {
        return indicatorsComponent;
    }

    public SwingPriceAxis getPriceAxis() {
        return priceAxis;
    }

    public SubgraphModel getModel() {
        return model;
    }

    public ChartController getChartController() {
        return chartController;
    }

    /**
     * The height stored in the subgraph configuration, 0 when none is stored yet.
     */
    public int getSubgraphHeight() {
        Integer height = model.getSubgraphConfiguration().getSubgraphHeight();
        // Unboxing a null Integer would throw, hence the check.
        return height == null ? 0 : height;
    }
}
