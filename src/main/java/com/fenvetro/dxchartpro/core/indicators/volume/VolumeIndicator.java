/*
 * Draws a volume histogram in which each visible candle becomes one bar. A bar takes the uptick,
 * downtick or neutral color depending on whether its close is above, below or equal to its open.
 * The constructor wraps the chart's visible candles in a live value list, and paint hands that
 * list, the inner settings object and both axis converters to the marker painter. The settings
 * object listens to the VolumeModel: REPAINT re-reads the colors and RECALCULATE re-runs init() to
 * refresh visibility, so removeListeners must be called when the indicator is dropped. The
 * vertical range always runs from 0 to the largest finite volume in the requested bars.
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
    extends SubgraphedIndicator<VolumeModel, D, DS> {

    /**
     * Live view over the visible candles, not a snapshot; its count and values follow the chart
     * data each time it is read.
     */
    private final ValueList<Double> volumeValues;
    /**
     * Created by a field initializer, which Java runs after the superclass constructor has
     * received the model, so assignColor can already read the model's colors.
     */
    private final VolumePlotSettings volumePlotSettings = new VolumePlotSettings();
    private final MarkerPlotPainter<Double, PaintingStrategySettings> painter;
    /**
     * Selection state of the volume plot, set by init(); isVisible also checks the global
     * hide-all-studies flag.
     */
    private boolean visible;

    public VolumeIndicator(VolumeModel model, ChartModel<?, ?> chartModel, DS drawings,
        MarkerPlotPainter<Double, PaintingStrategySettings> painter) {
        super(model, chartModel.getData(), drawings, chartModel.getConfiguration().getChartSettings());
        this.painter = painter;
        this.volumeValues = buildVolumeValues(data.getVisibleCandles());
        // Registered here and unregistered only in removeListeners. It must exist before init()
        // runs, because RECALCULATE events route back into init().
        model.addModelListener(volumePlotSettings);
        init();
    }

    @Override
    protected double getCalculatedReferenceValue() {
        // Volume of the first visible candle, with null or NaN already read as 0 by the value
        // list; NaN when no candle is visible.
        return volumeValues.getCount() > 0 ? volumeValues.getElement(0) : Double.NaN;
    }

    @Override
    @SuppressWarnings("UnstableApiUsage")
    protected MinMaxPair getMinMaxAt(
        int startBar, int endBar, int startIndex)
    {
        // Starting max at 0 keeps the floor at zero and skips negative, NaN and infinite volumes.
        // Example: volumes 3, 7, 5 at bars 10 to 12 give max 7 at index 11. If no bar has a
        // positive finite volume, max stays 0 and maxIndex stays Integer.MIN_VALUE.
        double max = 0;
        int maxIndex = Integer.MIN_VALUE;
        for (int i = startBar; i <= endBar; i++) {
            ChartCandle element = data.getVisibleCandles().getElement(i);
            if (element != null) {
                double curMax = element.getOhlc().getVolumeAsDouble();
                if (Double.isFinite(curMax) && curMax > max) {
                    max = curMax;
                    maxIndex = i;
                }
            }
        }
        // The minimum is pinned to 0 and reported at startBar, so the axis range always includes
        // zero.
        return MinMaxPair.create(0.0, max, startBar, maxIndex);
    }

    @Override
    protected boolean hasLinePlots() {
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void paint(ChartCanvas g, TimeAxisConverter converter, PriceAxisConverter priceAxisConverter) {
        // The marker reset runs even when the indicator is hidden, before the visibility check.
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
        return 1;
    }

    @Override
    public boolean isVisible() {
        return visible && !chartSettings.getHideAllStudies();
    }

    @Override
    public void onPriceAxisConverterRecalculation(PriceAxisConverter converter) {
        super.onPriceAxisConverterRecalculation(converter);
        // Runs after the superclass step, so any bottom offset that step applied is replaced by 0.
        converter.getModel().setBottomOffset(0);
    }

    @Override
    public boolean isOverlapped() {
        return true;
    }

    private void init() {
        // Each plot overwrites visible, so the result is the selection of the last plot;
        // VolumeModel builds exactly one. With no plots, visible keeps its previous value.
        for (IndicatorPlotDescription plotDescription : model.getIndicatorSubscription().getIndicator().getPlots()) {
            visible = model.getSelectionModel().isSelected(plotDescription);
        }
    }

    @Override
    protected PriceAxisConfiguration getPriceAxisConfiguration(boolean isMainGraph) {
        return PriceAxisConfiguration.REGULAR;
    }

    private ValueList<Double> buildVolumeValues(final ValueList<ChartCandle> visibleCandles) {
        return new ValueList<Double>() {
            @Override
            public int getCount() {
                return visibleCandles.getCount();
            }

            @Override
            public @NotNull ChartColor getElementColor(int i, @NotNull ChartColor defaultColor) {
                // Equal open and close gives neutral, and a falling candle gives downtick. Every
                // other case gets uptick, including a NaN open or close, where both comparisons
                // are false. Example: open 10, close 9 is downtick. Unlike getElement, a null
                // candle here throws NullPointerException.
                Candle ohlc = Objects.requireNonNull(visibleCandles.getElement(i)).getOhlc();
                double open = ohlc.getOpen();
                double close = ohlc.getClose();
                if (open == close) {
                    return volumePlotSettings.getNeutralColor();
                } else if (close < open) {
                    return volumePlotSettings.getDowntickColor();
                }
                return volumePlotSettings.getUptickColor();
            }

            @Override
            public Double getElement(int i) {
                ChartCandle element = visibleCandles.getElement(i);
                // Null candles and NaN volumes read as 0 so the painter always gets a number;
                // infinite volumes pass through unchanged.
                return element != null && !Double.isNaN(element.getOhlc().getVolumeAsDouble())
                    ? element.getOhlc().getVolumeAsDouble() : 0d;
            }
        };
    }

    /**
     * Painter settings for the histogram. It holds cached copies of the model's tick colors, which
     * are refreshed on each REPAINT event.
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
            // Read from the model on every call, unlike the tick colors, which are cached.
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
                // RECALCULATE re-reads visibility from the selection model; every other event is
                // ignored.
                init();
            }
        }

        private void assignColor() {
            this.uptickColor = model.getUptickColor();
            this.downtickColor = model.getDowntickColor();
            this.neutralColor = model.getNeutralColor();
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
         * These setters change only the cached color; the next REPAINT overwrites it with the
         * model's color.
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
