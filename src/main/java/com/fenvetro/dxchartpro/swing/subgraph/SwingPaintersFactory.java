/*
 * Builds the Swing painters and indicators for one chart. The constructor assembles a single
 * bundle of painters. That bundle includes an OHLC painter holding one sub-painter per price
 * representation, and every indicator created later takes its painter from it. createIndicator
 * first makes the drawings container and hands it to an indicator chosen by the model's exact
 * class and, for symbols, by the OHLC representation and feature flags. It then binds the
 * container to the new indicator and rebuilds its drawings. The two axis methods construct price
 * and time axis painters directly from their arguments.
 */
package com.fenvetro.dxchartpro.swing.subgraph;

import com.fenvetro.dxchartpro.api.chart.ChartSpecification;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.PaintersFactory;
import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.core.indicators.Indicator;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.IndicatorPainters;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.plot.OhlcPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.group.DefaultCloudPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.group.DefaultOhlcPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.plotcandles.PlotCandlePainter;
import com.fenvetro.dxchartpro.core.indicators.plot.profile.ChartProfilePainterDispatcher;
import com.fenvetro.dxchartpro.core.indicators.plot.profile.ChartProfileVolumePainter;
import com.fenvetro.dxchartpro.core.indicators.plot.verticallines.VerticalLinePainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.DefaultAreaPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.DefaultBarPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.DefaultBaselinePainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.DefaultCandlePainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.DefaultEquivolumePainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.DefaultHeikinAshiPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.DefaultHistogramPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.DefaultHlcBarPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.DefaultHollowPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.DefaultLinePainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.DefaultRangeBarPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.DefaultRenkoPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.DefaultScatterPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.DefaultTickPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.DefaultTrendPainter;
import com.fenvetro.dxchartpro.core.indicators.volume.VolumeModel;
import com.fenvetro.dxchartpro.drawing.register.DrawingCreator;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.AxisModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisBubblesProducer;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisPainter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxis;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisMarksGenerator;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisPainter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeMarkType;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.indicator.SwingAreaSymbolIndicator;
import com.fenvetro.dxchartpro.swing.indicator.SwingBarSymbolIndicator;
import com.fenvetro.dxchartpro.swing.indicator.SwingBaselineSymbolIndicator;
import com.fenvetro.dxchartpro.swing.indicator.SwingCandleSymbolIndicator;
import com.fenvetro.dxchartpro.swing.indicator.SwingEquivolumeSymbolIndicator;
import com.fenvetro.dxchartpro.swing.indicator.SwingHeikinAshiSymbolIndicator;
import com.fenvetro.dxchartpro.swing.indicator.SwingHistogramSymbolIndicator;
import com.fenvetro.dxchartpro.swing.indicator.SwingHlcBarSymbolIndicator;
import com.fenvetro.dxchartpro.swing.indicator.SwingHollowSymbolIndicator;
import com.fenvetro.dxchartpro.swing.indicator.SwingIndicator;
import com.fenvetro.dxchartpro.swing.indicator.SwingIndicatorData;
import com.fenvetro.dxchartpro.swing.indicator.SwingLinePlotPainter;
import com.fenvetro.dxchartpro.swing.indicator.SwingLineSymbolIndicator;
import com.fenvetro.dxchartpro.swing.indicator.SwingMarkerPlotPainter;
import com.fenvetro.dxchartpro.swing.indicator.SwingRangeBarSymbolIndicator;
import com.fenvetro.dxchartpro.swing.indicator.SwingRenkoSymbolIndicator;
import com.fenvetro.dxchartpro.swing.indicator.SwingScatterSymbolIndicator;
import com.fenvetro.dxchartpro.swing.indicator.SwingStudyIndicator;
import com.fenvetro.dxchartpro.swing.indicator.SwingTickSymbolIndicator;
import com.fenvetro.dxchartpro.swing.indicator.SwingTrendSymbolIndicator;
import com.fenvetro.dxchartpro.swing.indicator.SwingVolumeIndicator;
import com.fenvetro.dxchartpro.util.BooleanUtils;

import java.util.List;

public class SwingPaintersFactory<I extends Indicator<?, ActivatableDrawing<?>, SwingDrawings> & SwingIndicator>
    implements PaintersFactory<ActivatableDrawing<?>, SwingDrawings, I>
{
    /**
     * Built once in the constructor and never replaced, so every indicator this factory creates
     * takes its painters from this one bundle.
     */
    private final IndicatorPainters<ActivatableDrawing<?>> indicatorPainters;
    /**
     * Read in the constructor for chart settings and marker configuration, and later passed to
     * study indicators, which get the controller instead of the chart model.
     */
    private final ChartController chartController;

    public SwingPaintersFactory(DrawingCreator<ActivatableDrawing<?>> drawingsFactoryCreator,
                                ChartController chartController,
                                ChartSpecification chartSpecification)
    {
        this.chartController = chartController;
        // Settings are fetched once here and given to the painters that take them at construction.
        // This class does not rebuild those painters afterwards.
        ChartSettings settings = this.chartController.getChartConfiguration().getChartSettings();

        // Holds one sub-painter per OHLC representation, and createIndicatorWithoutDrawings pulls
        // each back out through the matching getter on getOhlcPainter. Only the bar painter takes
        // the chart specification's tick strategy. Several others take the settings read above.
        DefaultOhlcPainter defaultOhlcPainter = new DefaultOhlcPainter(
            new DefaultAreaPainter(),
            new DefaultBarPainter(chartSpecification.getBarTickStrategy()),
            new DefaultCandlePainter(settings),
            new DefaultLinePainter(),
            new DefaultHlcBarPainter(),
            new DefaultHeikinAshiPainter(settings),
            new DefaultRangeBarPainter(),
            new DefaultRenkoPainter(settings),
            new DefaultTickPainter(settings),
            new DefaultEquivolumePainter(),
            new DefaultHollowPainter(settings),
            new DefaultBaselinePainter(settings),
            new DefaultTrendPainter(settings),
            new DefaultScatterPainter(settings),
            new DefaultHistogramPainter()
        );
        // The drawings creator given here is read back in createIndicator through
        // getDrawingsFactory. The volume indicator uses only the marker plot painter from this
        // bundle, and study indicators get the whole bundle.
        indicatorPainters = new IndicatorPainters<>(
            drawingsFactoryCreator,
            new SwingLinePlotPainter(),
            new SwingMarkerPlotPainter(chartController.getChartConfiguration()),
            defaultOhlcPainter,
            new DefaultCloudPainter(),
            new VerticalLinePainter(),
            new ChartProfilePainterDispatcher(),
            new ChartProfileVolumePainter(),
            new PlotCandlePainter()
        );
    }

    @Override
    public IndicatorPainters<ActivatableDrawing<?>> getIndicatorsFactory() {
        return indicatorPainters;
    }

    /**
     * The order of steps is forced. The indicator constructors need the SwingDrawings, so the
     * container is created first. Its owner is the indicator's Swing data, which only exists once
     * the indicator does, so owner and listener are set afterwards. Drawings are recreated last,
     * once that binding is in place.
     */
    @Override
    public I createIndicator(IndicatorModel indicatorModel, ChartModel<?, ?> chartModel) {
        DrawingCreator<ActivatableDrawing<?>> drawingsFactory = getIndicatorsFactory().getDrawingsFactory();
        // The drawings are tied to the data of the chart model passed in, so an indicator built
        // for one chart draws against that chart's data.
        SwingDrawings drawings = new SwingDrawings(drawingsFactory, chartModel.getData());

        // The returned indicator already holds the drawings container, but the container does not
        // yet know its owner or listener.
        I indicator = createIndicatorWithoutDrawings(indicatorModel, drawings, chartModel);

        SwingIndicatorData<?> indicatorData = indicator.getSwingData();
        // The indicator's Swing data becomes the owner, and the indicator itself is registered as
        // listener for the drawings.
        drawings.setOwnerAndListener(indicatorData, indicator);
        // Runs only after setOwnerAndListener, so the rebuilt drawings are created with their
        // owner and listener already set.
        drawings.recreateDrawings();
        return indicator;
    }

    private I createIndicatorWithoutDrawings(IndicatorModel indicatorModel, SwingDrawings drawings, ChartModel<?, ?> chartModel) {
        Class<? extends IndicatorModel> modelClass = indicatorModel.getClass();
        if (VolumeModel.class.equals(modelClass)) {
            // A volume indicator gets the chart model, the drawings and only the marker plot
            // painter from the shared bundle.
            return (I) new SwingVolumeIndicator(
                (VolumeModel) indicatorModel,
                chartModel,
                drawings,
                indicatorPainters.getMarkerPlotPainter()
            );
        } else if (StudyModel.class.equals(modelClass)) {
            // Unlike the other branches, this one receives the controller and the entire painter
            // bundle, not the chart model and a single painter.
            return (I) new SwingStudyIndicator(
                (StudyModel) indicatorModel,
                chartController,
                drawings,
                indicatorPainters
            );
        } else if (SymbolModel.class.equals(modelClass)) {
            // The representation comes from the symbol's settings. A null value would make the
            // switch below throw NullPointerException before any case is tried.
            OhlcRepresentation representation = ((SymbolModel) indicatorModel).getSettings().getRepresentation();
            OhlcPainter ohlcPainter = indicatorPainters.getOhlcPainter();

            // Gated cases have no break, so when a feature flag is off, control falls into the
            // next case label below. A disabled type therefore becomes the next enabled type
            // further down the list. For example, RANGE_BAR with range bars off and Renko on
            // yields a Renko indicator. With every flag from RANGE_BAR through HISTOGRAM off, it
            // reaches default and throws. Reordering the cases changes which indicator a disabled
            // type turns into.
            switch (representation) {
                // AREA, BAR, CANDLE, HEIKIN_ASHI, HLC_BAR and LINE are not gated by any flag and
                // always return their own indicator.
                case AREA:
                    return (I) new SwingAreaSymbolIndicator(
                        (SymbolModel) indicatorModel,
                        chartModel,
                        drawings,
                        ohlcPainter.getAreaPainter()
                    );
                case BAR:
                    return (I) new SwingBarSymbolIndicator(
                        (SymbolModel) indicatorModel,
                        chartModel,
                        drawings,
                        ohlcPainter.getBarPainter()
                    );
                case CANDLE:
                    return (I) new SwingCandleSymbolIndicator(
                        (SymbolModel) indicatorModel,
                        chartModel,
                        drawings,
                        ohlcPainter.getCandlePainter()
                    );
                // When the equivolume flag is off, control falls straight into HEIKIN_ASHI. That
                // case is ungated, so the fallback always succeeds.
                case EQUIVOLUME:
                    if (BooleanUtils.isShowEquivolumeChartType()) {
                        return (I) new SwingEquivolumeSymbolIndicator(
                            (SymbolModel) indicatorModel,
                            chartModel,
                            drawings,
                            ohlcPainter.getEquivolumePainter()
                        );
                    }
                    // falls back to Heikin-Ashi when equivolume is disabled
                case HEIKIN_ASHI:
                    // Reached either for HEIKIN_ASHI itself or by fallthrough from a disabled
                    // EQUIVOLUME.
                    return (I) new SwingHeikinAshiSymbolIndicator(
                        (SymbolModel) indicatorModel,
                        chartModel,
                        drawings,
                        ohlcPainter.getHeikinAshiPainter()
                    );
                case HLC_BAR:
                    return (I) new SwingHlcBarSymbolIndicator(
                        (SymbolModel) indicatorModel,
                        chartModel,
                        drawings,
                        ohlcPainter.getHlcBarPainter()
                    );
                case LINE:
                    return (I) new SwingLineSymbolIndicator(
                        (SymbolModel) indicatorModel,
                        chartModel,
                        drawings,
                        ohlcPainter.getLinePainter()
                    );
                // From here down, each gated case falls into the next one when its flag is off.
                // The chain ends at default, not at an ungated case.
                case RANGE_BAR:
                    if (BooleanUtils.isShowRangeBarChartType()) {
                        return (I) new SwingRangeBarSymbolIndicator(
                            (SymbolModel) indicatorModel,
                            chartModel,
                            drawings,
                            ohlcPainter.getRangeBarPainter()
                        );
                    }
                // Reached directly for RENKO, or from RANGE_BAR when range bars are disabled. In
                // both cases the Renko flag is checked next.
                case RENKO:
                    if (BooleanUtils.isShowRenkoChartType()) {
                        return (I) new SwingRenkoSymbolIndicator(
                            (SymbolModel) indicatorModel,
                            chartModel,
                            drawings,
                            ohlcPainter.getRenkoPainter()
                        );
                    }
                // Can be reached from RANGE_BAR or RENKO when their flags are off. The result is
                // then a tick indicator if ticks are enabled.
                case TICK:
                    if (BooleanUtils.isShowTickChartType()) {
                        return (I) new SwingTickSymbolIndicator(
                            (SymbolModel) indicatorModel,
                            chartModel,
                            drawings,
                            ohlcPainter.getTickPainter()
                        );
                    }
                // Hollow is the fallback for any earlier gated type in this chain whose own flag
                // and all intermediate flags are off.
                case HOLLOW:
                    if (BooleanUtils.isShowHollowChartType()) {
                        return (I) new SwingHollowSymbolIndicator(
                            (SymbolModel) indicatorModel,
                            chartModel,
                            drawings,
                            ohlcPainter.getHollowPainter()
                        );
                    }
                case BASELINE:
                    if (BooleanUtils.isShowBaselineChartType()) {
                        return (I) new SwingBaselineSymbolIndicator(
                            (SymbolModel) indicatorModel,
                            chartModel,
                            drawings,
                            ohlcPainter.getBaselinePainter()
                        );
                    }
                // Trend, scatter and histogram continue the same chain. Each returns only if its
                // own flag is on, otherwise it passes control down.
                case TREND:
                    if (BooleanUtils.isShowTrendChartType()) {
                        return (I) new SwingTrendSymbolIndicator(
                            (SymbolModel) indicatorModel,
                            chartModel,
                            drawings,
                            ohlcPainter.getTrendPainter()
                        );
                    }
                case SCATTER:
                    if (BooleanUtils.isShowScatterChartType()) {
                        return (I) new SwingScatterSymbolIndicator(
                            (SymbolModel) indicatorModel,
                            chartModel,
                            drawings,
                            ohlcPainter.getScatterPainter()
                        );
                    }
                // HISTOGRAM is the last gated case. If its flag is off, control reaches default,
                // whichever representation entered the chain.
                case HISTOGRAM:
                    if (BooleanUtils.isShowHistogramChartType()) {
                        return (I) new SwingHistogramSymbolIndicator(
                            (SymbolModel) indicatorModel,
                            chartModel,
                            drawings,
                            ohlcPainter.getHistogramPainter()
                        );
                    }
                default:
                    // Also thrown for any representation value not listed above, as well as for a
                    // chain of disabled types.
                    throw new IllegalArgumentException("Unexpected ohlc representation: " + representation);
            }
        }

        // Reached when the model's class is none of the three exact classes checked above.
        throw new IllegalArgumentException("Unexpected indicator model type " + modelClass);
    }

    @Override
    public PriceAxisPainter createPriceAxisPainter(PriceAxisConverter converter, PriceAxisModel model,
        StringDimensions stringDimensions, List<? extends PriceAxisBubblesProducer> bubblesProducers)
    {
        // The price axis uses the Swing-specific SwingPriceAxis, and all four arguments are passed
        // through unchanged.
        return new SwingPriceAxis(converter, model, stringDimensions, bubblesProducers);
    }

    @Override
    public TimeAxisPainter createTimeAxisPainter(ChartData<?> chartData,
        AxisModel<TimeMarkType, TimeAxisConverter, TimeAxisMarksGenerator> axisModel, StringDimensions stringDimensions,
        TimeAxisConverter converter)
    {
        // The time axis uses the core TimeAxis class directly, with no Swing-specific subclass,
        // and passes the arguments through as given.
        return new TimeAxis(chartData, axisModel, stringDimensions, converter);
    }
}
