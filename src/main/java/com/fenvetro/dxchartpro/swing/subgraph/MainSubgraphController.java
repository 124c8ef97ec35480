/*
 * Runs the main chart pane's subgraph, adding chart-level external drawings that are tied to the
 * indicator built from a symbol model. Indicators created from a SymbolModel become the main
 * indicator, and the painter factory keeps the painter it builds. The constructor then binds the
 * external drawings to that indicator and painter. Recalculation widens each price axis's extremes
 * in turn by the base pass, external drawings, the high/low fit and the high/low bubbles. Drawing
 * controllers, removal and recreation all handle external drawings alongside the inherited ones.
 */
package com.fenvetro.dxchartpro.swing.subgraph;

import com.fenvetro.dxchartpro.api.trading.integration.WaterMarkPaintStrategy;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.core.indicators.Indicator;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.externaldrawing.ExternalDrawingModel;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.drawing.register.DrawingCreator;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.subgraph.DrawingPriceBounds;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisBounds;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverterLogic;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.GuiChartSpecification;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;
import com.fenvetro.dxchartpro.swing.drawing.SwingExternalDrawings;
import com.fenvetro.dxchartpro.swing.indicator.SwingIndicator;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxMode;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MainSubgraphController<I extends Indicator<?, ActivatableDrawing<?>, SwingDrawings> & SwingIndicator> extends SwingSubgraphController<I> {

    /**
     * Final but unassigned until after the super call returns, so any overridden method the
     * superclass runs during construction sees null here.
     */
    private final SwingExternalDrawings externalDrawings;
    private SwingMainIndicatorsComponentPainter<? extends ChartData<?>> painter;
    protected I mainIndicator;

    public MainSubgraphController(ChartController chartController, SubgraphModel model, SwingTimeAxis timeAxis,
                                 SwingPaintersFactory<I> painters, GuiChartSpecification<?> chartSpecification,
                                 ChartConfiguration chartConfiguration, DrawingCreator<ActivatableDrawing<?>> drawingCreator,
                                 WaterMarkPaintStrategy waterMarkPaintStrategy) {
        super(chartController, model, timeAxis, painters, chartSpecification, drawingCreator, chartConfiguration, waterMarkPaintStrategy);
        externalDrawings = new SwingExternalDrawings(
            drawingCreator, chartController.getModel().getData().getExternalDrawingData()
        );
        // mainIndicator and painter are never assigned in this constructor, so both must already
        // be non-null here or these two calls throw. Only resetMainIndicator and the factory
        // lambda set them.
        externalDrawings.setOwnerAndListener(mainIndicator.getSwingData(), mainIndicator);
        painter.setExternalDrawings(externalDrawings);
    }

    @Override
    public SwingIndicatorsComponentPainterFactory createIndicatorsComponentPainterFactory() {
        return (indicators, chartData, convertersAndModels, globalDrawings, stringDimensions, chartSettings, chartConfiguration, waterMarkPaintStrategy) -> {
            // Each call replaces the stored painter, so getPainter and the constructor see only
            // the most recently built one.
            painter = createMainIndicatorPainter(indicators, chartData, convertersAndModels, globalDrawings, stringDimensions,
                chartSettings, chartConfiguration, waterMarkPaintStrategy);
            return painter;
        };
    }

    @Override
    public void recreateDrawings() {
        super.recreateDrawings();
        recreateExternalDrawings();
    }

    @Override
    protected void fillDrawingControllers(
        int x, int y, List<I> indicatorList, Map<ActivatableDrawing<?>, SwingDrawingsController> drawingControllers,
        Indicator<? extends IndicatorModel, ActivatableDrawing<?>, SwingDrawings> subgraphOwner,
        TimeAxisConverter timeAxisConverter
    ) {
        super.fillDrawingControllers(x, y, indicatorList, drawingControllers, subgraphOwner, timeAxisConverter);
        // External drawings are positioned with the price axis the owner gives the main indicator,
        // falling back to this subgraph's own converter.
        PriceAxisConverter axisConverter = subgraphOwner.getIndicatorPriceAxisConverter(mainIndicator, getPriceAxisConverter());
        fillDrawing(x, y, externalDrawings.getDrawingsList(), drawingControllers, mainIndicator.getSwingData(), timeAxisConverter, axisConverter, mainIndicator);
    }

    public void recreateExternalDrawings() {
        externalDrawings.recreateDrawings();
    }

    @Override
    protected I createIndicator(IndicatorModel model) {
        I indicator = super.createIndicator(model);
        // Any later indicator built from a SymbolModel replaces the earlier main indicator. Other
        // models leave it unchanged.
        if (model instanceof SymbolModel) {
            resetMainIndicator(indicator);
        }
        return indicator;
    }

    protected void resetMainIndicator(I indicator) {
        mainIndicator = indicator;
    }

    @Override
    public void removeDrawings(List<ActivatableDrawing<?>> drawings) {
        super.removeDrawings(drawings);
        // The superclass receives the whole list. Only drawings whose model is an
        // ExternalDrawingModel are also removed from the external set.
        List<ActivatableDrawing<?>> models = drawings.stream()
            .filter(drawing -> drawing.getModel() instanceof ExternalDrawingModel)
            .collect(Collectors.toList());
        externalDrawings.removeDrawings(models);
    }

    protected SwingMainIndicatorsComponentPainter<? extends ChartData<?>> createMainIndicatorPainter(
        List<? extends Indicator<?, ?, ?>> indicators, ChartData<?> chartData, AxisConvertersAndModels convertersAndModels, InternalDrawings<?, ?> globalDrawings,
        StringDimensions stringDimensions, ChartSettings chartSettings, ChartConfiguration chartConfiguration, WaterMarkPaintStrategy waterMarkPaintStrategy
    ) {
        return new SwingMainIndicatorsComponentPainter<>(indicators, chartData, convertersAndModels,
            globalDrawings, stringDimensions, chartSettings, chartConfiguration, waterMarkPaintStrategy);
    }

    @Override
    protected void doRecalculateFrom(int barIndex, Collection<PriceAxisConverter> converters, List<I> indicatorList, I subgraphOwner, boolean updateGlobalExtremes) {
        super.doRecalculateFrom(barIndex, converters, indicatorList, subgraphOwner, updateGlobalExtremes);
        // Runs after the base pass, so drawing bounds can only widen extremes the indicators
        // already set, before the high/low adjustments below.
        recalculateExternalDrawings(converters);
        if (getChartSettings().isFitHighLow()) {
            converters.forEach(converter -> {
                // Converters with OVERLAPPED logic are skipped by the high/low fit.
                if (converter.getModel().getLogic() != PriceAxisConverterLogic.OVERLAPPED) {
                    converter.recalculateExtremums(new HighLowPriceBounds(chartModel, converter, subgraphOwner));
                }
            });
        }
        // Bubbles are only considered when the owner's current minimum or maximum equals its
        // global one. For example, a visible minimum of 10 against a global minimum of 10
        // qualifies even if the maxima differ. They are applied only to converters with NORMAL
        // logic.
        if (getChartSettings().isShowHighLow() && (subgraphOwner.getMinValue() == subgraphOwner.getGlobalMinimum() || subgraphOwner.getMaxValue() == subgraphOwner.getGlobalMaximum())) {
            converters.forEach(converter -> {
                if (converter.getModel().getLogic() == PriceAxisConverterLogic.NORMAL) {
                    converter.recalculateExtremums(new HighLowBubblesBounds<>(converter, subgraphOwner));
                }
            });
        }
    }

    private void recalculateExternalDrawings(Collection<PriceAxisConverter> converters) {
        // Only external drawings whose type is in this collection affect the axes. If either the
        // collection or the drawing list is empty, no bounds are built.
        Collection<DrawingType> drawingsToAdjust = getDrawingsToAdjust();
        // Null while the superclass constructor is still running, which is why an empty list is
        // used then.
        List<ActivatableDrawing<?>> extDrawingsList = (externalDrawings == null ? Collections.emptyList() : externalDrawings.getDrawingsList());
        if (!extDrawingsList.isEmpty() && !drawingsToAdjust.isEmpty()) {
            extDrawingsList.forEach(drawing -> {
                if (drawingsToAdjust.contains(drawing.getType())) {
                    converters.forEach(converter -> {
                        // Each matching drawing is checked against every converter, so the work
                        // grows with drawings times converters. The same converter fills both
                        // converter arguments.
                        PriceAxisBounds drawingPriceBounds = new DrawingPriceBounds(drawing, getTimeAxisConverter(), converter, converter);
                        converter.recalculateExtremums(drawingPriceBounds);
                    });
                }
            });
        }
    }

    @Override
    protected boolean isFitDrawings() {
        // Whether drawings count toward axis fitting follows the chart settings rather than a
        // fixed value.
        return getChartSettings().isFitDrawings();
    }

    public boolean isDataBoxViewFolded() {
        // Folding reads and writes only the FIXED_INFOBOX data box view, and other modes are not
        // affected.
        return dataBoxController.getView(DataBoxMode.FIXED_INFOBOX).isViewFolded();
    }

    public void setDataBoxViewFolded(boolean folded) {
        dataBoxController.getView(DataBoxMode.FIXED_INFOBOX).setViewFolded(folded);
    }

    public SwingMainIndicatorsComponentPainter<? extends ChartData<?>> getPainter() {
        // Null until the painter factory has been invoked at least once.
        return painter;
    }
}
