/*
 * Draws traded volume as a histogram in its own subgraph, with one bar per visible candle.
 * volumeValues is a view over the chart's visible candles that supplies each volume and picks a
 * bar color by comparing the candle's open and close. VolumePlotSettings caches the model's three
 * colors and a fixed histogram style, and it is handed to the marker painter together with that
 * view. The price axis runs from zero to the largest finite volume in range, and the settings
 * object listens to the model: a repaint event reloads its colors, while a recalculate event
 * reruns init to reset visibility from the selection model.
 */
package com.fenvetro.dxchartpro.core.indicators.volume;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.SubgraphedIndicator;
import com.fenvetro.dxchartpro.core.indicators.plot.MarkerPlotPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.plot.PaintingStrategySettings;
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
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.dxfeed.event.candle.Candle;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class VolumeIndicator<D extends Drawing<?>, DS extends InternalDrawings<D, ?>>
    extends SubgraphedIndicator<VolumeModel, D, DS>
{
    /**
     * Reads through to the visible candles on each call, so it follows changes to that list
     * without being rebuilt.
     */
    private final ValueList<Double> volumeValues;
    /**
     * Field initializers run after the superclass constructor, so model is already set when this
     * object copies its colors.
     */
    private final VolumePlotSettings volumePlotSettings = new VolumePlotSettings();
    private final MarkerPlotPainter<Double, PaintingStrategySettings> painter;
    private boolean visible;

    public VolumeIndicator(VolumeModel model, ChartModel<?, ?> chartModel,
        DS internalDrawings, MarkerPlotPainter<Double, PaintingStrategySettings> painter)
    {
        super(model, chartModel.getData(), internalDrawings, chartModel.getConfiguration().getChartSettings());
        this.painter = painter;
        // The view is built before the listener is registered, and init runs last to set
        // visibility.
        volumeValues = buildVolumeValues(data.getVisibleCandles());
        model.addModelListener(volumePlotSettings);
        init();
    }

    @Override
    protected double getCalculatedReferenceValue() {
        // The first volume serves as the reference value, or NaN when there are no visible
        // candles.
        return volumeValues.getCount() > 0 ? volumeValues.getElement(0) : Double.NaN;
    }

    @Override
    protected MinMaxPair getMinMaxAt(int startBar, int endBar, int startIndex, PriceAxisConverter priceConverter) {
        // The minimum is fixed at 0 and max starts there, so bars with zero or negative volume
        // never raise it.
        double max = 0.0;
        int maxIndex = Integer.MIN_VALUE;
        for (int bar = startBar; bar <= endBar; bar++) {
            ChartCandle element = data.getVisibleCandles().getElement(bar);
            if (element == null) {
                continue;
            }
            double curMax = element.getOhlc().getVolumeAsDouble();
            // Only a strictly larger finite volume moves the maximum, so among equal volumes the
            // earliest bar wins: for volumes 5, NaN, 8, 8 at bars 0 to 3, max is 8 at bar 2. If no
            // volume exceeds 0, maxIndex stays Integer.MIN_VALUE.
            if (Double.isFinite(curMax) && curMax > max) {
                max = curMax;
                maxIndex = bar;
            }
        }
        return MinMaxPair.create(0, max, startBar, maxIndex);
    }

    @Override
    protected boolean hasLinePlots() {
        return false;
    }

    @Override
    public void paint(ChartCanvas g, TimeAxisConverter converter, PriceAxisConverter priceAxisConverter) {
        // The marker count is reset before the visibility check, so it is reset even when nothing
        // is painted.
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
    public double chooseTickSize() {
        return 1.0;
    }

    @Override
    public boolean isVisible() {
        // Hidden when its own plot is unselected or when the chart hides all studies.
        return visible && !chartSettings.getHideAllStudies();
    }

    @Override
    public void onPriceAxisConverterRecalculation(PriceAxisConverter converter) {
        super.onPriceAxisConverterRecalculation(converter);
        // Set after the superclass step, so a zero bottom offset is what stays in the axis model.
        converter.getModel().setBottomOffset(0);
    }

    @Override
    public boolean isOverlapped() {
        return true;
    }

    private void init() {
        // Each plot overwrites visible, so the last plot's selection decides; with no plots the
        // previous value is kept.
        for (IndicatorPlotDescription plotDescription : model.getIndicatorSubscription().getIndicator().getPlots()) {
            visible = model.getSelectionModel().isSelected(plotDescription);
        }
    }

    @Override
    protected PriceAxisConfiguration getPriceAxisConfiguration(boolean isMainGraph) {
        // volume is always in [0..N] range
        return PriceAxisConfiguration.REGULAR;
    }

    private ValueList<Double> buildVolumeValues(ValueList<ChartCandle> visibleCandles) {
        return new ValueList<Double>() {
            @Override
            public int getCount() {
                return visibleCandles.getCount();
            }

            @Override
            public @NotNull ChartColor getElementColor(int i, @NotNull ChartColor defaultColor) {
                // A missing candle at i throws NullPointerException here.
                Candle ohlc = Objects.requireNonNull(visibleCandles.getElement(i)).getOhlc();
                double open = ohlc.getOpen();
                double close = ohlc.getClose();
                // Exact equality gives neutral, and any NaN price fails both comparisons and falls
                // through to uptick: open 10 with close 9 gives downtick, while open 10 with close
                // NaN gives uptick.
                if (open == close) {
                    return volumePlotSettings.getNeutralColor();
                }
                if (close < open) {
                    return volumePlotSettings.getDowntickColor();
                }
                return volumePlotSettings.getUptickColor();
            }

            @Override
            public Double getElement(int i) {
                ChartCandle element = visibleCandles.getElement(i);
                // A missing candle or a NaN volume reads as 0.0 rather than null, while infinite
                // volumes pass through unchanged.
                return element != null && !Double.isNaN(element.getOhlc().getVolumeAsDouble())
                    ? element.getOhlc().getVolumeAsDouble()
                    : 0.0;
            }
        };
    }

    public class VolumePlotSettings implements PaintingStrategySettings,
        ModelListener<IndicatorEvent>
    {
        private ChartColor uptickColor;
        private ChartColor downtickColor;
        private ChartColor neutralColor;

        private VolumePlotSettings() {
            assignColor();
        }

        @Override
        public ChartColor getColor() {
            // The plot's main color follows the model's infobox color on every call instead of
            // being cached like the tick colors.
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
        public IndicatorPlotMarkerStyle getMarkerStyle() {
            return IndicatorPlotMarkerStyle.HISTOGRAM;
        }

        @Override
        public String getPlotLabel() {
            return "";
        }

        @Override
        public void onModelChange(IndicatorEvent event) {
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

        public ChartColor getUptickColor() {
            return uptickColor;
        }

        public ChartColor getDowntickColor() {
            return downtickColor;
        }

        public ChartColor getNeutralColor() {
            return neutralColor;
        }

        /**
         * A setter replaces a cached color only until the next REPAINT event, which reloads all
         * three colors from the model.
         */
        public void setUptickColor(ChartColor uptickColor) {
            this.uptickColor = uptickColor;
        }

        public void setDowntickColor(ChartColor downtickColor) {
            this.downtickColor = downtickColor;
        }

        public void setNeutralColor(ChartColor neutralColor) {
            this.neutralColor = neutralColor;
        }

    }

}
