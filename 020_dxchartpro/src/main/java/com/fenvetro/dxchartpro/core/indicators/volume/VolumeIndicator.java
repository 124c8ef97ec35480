/*
 * Draws trading volume as a colored histogram over the chart's visible candles. The constructor
 * wraps the visible candle list in a lazy value list. Each element of that list is a candle's
 * volume, and its color comes from comparing the candle's open and close. The inner settings
 * object is registered as a model listener and caches the model's three tick colors for the
 * painter. Model REPAINT events refresh those colors and RECALCULATE events re-read visibility,
 * and removeListeners undoes the constructor's registration.
 */
package com.fenvetro.dxchartpro.core.indicators.volume;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.Indicator;
import com.fenvetro.dxchartpro.core.indicators.plot.PaintingStrategySettings;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisBubble;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisMarksGeneratorLogic;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisRegulator;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.dxfeed.event.candle.Candle;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class VolumeIndicator<D extends Drawing<?>, DS extends InternalDrawings<D, ?>> extends Indicator<VolumeModel, D, DS> {
    private final ValueList<Double> volumeValues;
    /**
     * Its initializer runs after super(...) returns, so the settings object reads its starting
     * colors from the model passed to the superclass.
     */
    private final VolumePlotSettings volumePlotSettings = new VolumePlotSettings();
    private final ChartSettings chartSettings;
    private final PlotPainter<Double, PaintingStrategySettings> painter;
    /**
     * Set by init from the plot's selection state; isVisible also checks the global
     * hide-all-studies setting.
     */
    private boolean visible;

    public VolumeIndicator(VolumeModel model, ChartModel<?, ?> chartModel, DS drawings, PlotPainter<Double, PaintingStrategySettings> painter) {
        super(model, chartModel.getData(), drawings);
        this.painter = painter;
        this.chartSettings = chartModel.getConfiguration().getChartSettings();
        // Built after super(...) because it reads the inherited candle data; no volumes are
        // copied, and each lookup goes back to the candle list.
        this.volumeValues = buildVolumeValues(data.getVisibleCandles());
        model.addModelListener(volumePlotSettings);
        // Reads the initial visibility; later RECALCULATE events repeat this through the listener
        // registered just above.
        init();
    }

    @Override
    protected double getCalculatedReferenceValue() {
        // Volume of the first visible candle, or NaN when no candles are visible.
        return volumeValues.getCount() > 0
                ? volumeValues.getElement(0)
                : Double.NaN;
    }

    @Override
    protected double getMaxAt(int bar) {
        // The bar's upper bound is its volume and getMinAt fixes the lower bound at 0, so a bar
        // with volume 1500 spans 0 to 1500 for axis scaling.
        Candle ohlc = data.getVisibleCandles().getElement(bar).getOhlc();
        return ohlc.getVolumeAsDouble();
    }

    @Override
    protected double getMinAt(int bar) {
        return 0;
    }

    @Override
    protected boolean hasLinePlots() {
        return false;
    }

    @Override
    public void paint(ChartCanvas g, TimeAxisConverter converter, PriceAxisConverter priceAxisConverter) {
        // Reset before the visibility check, so the marker state is cleared even on frames where
        // nothing is drawn.
        painter.setLastMarkers(-1);
        if (isVisible()) {
            painter.paint(g, volumeValues, converter, priceAxisConverter, volumePlotSettings, this);
        }
    }

    @Override
    public void removeListeners() {
        model.removeModelListener(volumePlotSettings);
    }

    @Override
    public List<PriceAxisBubble> getPriceAxisBubbles() {
        return Collections.emptyList();
    }

    @Override
    public PriceAxisConverter getIndicatorPriceAxisConverter(PriceAxisRegulator regulator, PriceAxisConverter subgraphPriceAxisConverter) {
        return subgraphPriceAxisConverter;
    }

    @Override
    public PriceAxisMarksGeneratorLogic choosePriceAxisMarkGeneratorLogic(List<? extends PriceAxisRegulator> regulators) {
        return PriceAxisMarksGeneratorLogic.NORMAL;
    }

    @Override
    public double chooseTickSize() {
        return 1d;
    }

    @Override
    public boolean isVisible() {
        return visible && !chartSettings.getHideAllStudies();
    }

    @Override
    public void onPriceAxisConverterRecalculation(PriceAxisConverter converter) {
        super.onPriceAxisConverterRecalculation(converter);
        // Applied after the superclass handling, so the zero bottom offset replaces whatever the
        // superclass set.
        converter.getModel().setBottomOffset(0);
    }

    @Override
    public boolean isOverlapped() {
        return true;
    }

    private void init() {
        // visible ends with the selection state of the last plot visited; VolumeModel describes a
        // single plot, and with no plots the flag keeps its prior value.
        for (IndicatorPlotDescription plotDescription: model.getIndicatorSubscription().getIndicator().getPlots()) {
            visible = model.getSelectionModel().isSelected(plotDescription);
        }
    }

    private ValueList<Double> buildVolumeValues(ValueList<ChartCandle> visibleCandles) {
        return new ValueList<Double>() {
            @Override
            public int getCount() {
                return visibleCandles.getCount();
            }

            @NotNull
            @Override
            public ChartColor getElementColor(int i, @NotNull ChartColor defaultColor) {
                Candle ohlc = Objects.requireNonNull(visibleCandles.getElement(i)).getOhlc();
                double open = ohlc.getOpen();
                double close = ohlc.getClose();

                // Exact equality picks neutral; otherwise close below open picks downtick, so open
                // 10 with close 9.5 is downtick, while close 10.5 is uptick.
                if (open == close) {
                    return volumePlotSettings.getNeutralColor();
                } else if (close < open) {
                    return volumePlotSettings.getDowntickColor();
                }

                return volumePlotSettings.getUptickColor();
            }

            @Override
            public Double getElement(int i) {
                return  visibleCandles.getElement(i).getOhlc().getVolumeAsDouble();
            }
        };
    }

    /**
     * Feeds the painter a fixed histogram style: width 5, no line, empty label, the model's
     * infobox color, and per-direction colors cached from the model.
     */
    public class VolumePlotSettings implements PaintingStrategySettings, ModelListener<IndicatorEvent> {
        private ChartColor uptickColor;
        private ChartColor downtickColor;
        private ChartColor neutralColor;

        private VolumePlotSettings() {
            assignColor();
        }

        @Override
        public ChartColor getColor() {
            return model.getInfoboxColor();
        }

        @Override
        public int getWidth() {
            return 5;
        }

        @Override
        public IndicatorPlotLineStyle getLineStyle() {
            return IndicatorPlotLineStyle.NO;
        }

        @Override
        public IndicatorPlotMarkerStyle getMarkerStyle(){
            return IndicatorPlotMarkerStyle.HISTOGRAM;
        }

        @Override
        public String getPlotLabel() {
            return "";
        }

        @Override
        public void onModelChange(IndicatorEvent event) {
            // REPAINT follows the model's color and alpha setters; RECALCULATE re-runs the outer
            // init to re-read visibility.
            if (event == IndicatorEvent.REPAINT) {
                assignColor();
            } else if (event == IndicatorEvent.RECALCULATE) {
                init();
            }
        }

        private void assignColor() {
            uptickColor = model.getUptickColor();
            downtickColor = model.getDowntickColor();
            neutralColor = model.getNeutralColor();
        }

        /**
         * Changes only this cached copy; the next REPAINT event replaces it with the model's
         * color.
         */
        public void setUptickColor(ChartColor uptickColor) {
            this.uptickColor = uptickColor;
        }

        public ChartColor getUptickColor() {
            return uptickColor;
        }

        public void setDowntickColor(ChartColor downtickColor) {
            this.downtickColor = downtickColor;
        }

        public ChartColor getDowntickColor() {
            return downtickColor;
        }

        public void setNeutralColor(ChartColor neutralColor) {
            this.neutralColor = neutralColor;
        }

        public ChartColor getNeutralColor() {
            return neutralColor;
        }
    }
}
