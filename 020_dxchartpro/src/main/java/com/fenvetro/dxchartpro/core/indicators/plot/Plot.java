/*
 * Presents one indicator plot as a per-candle list of doubles backed by the plot points that
 * ChartData holds for this plot's subscription and id. PlotValueList turns each stored point into
 * a number, and the visible list is a view over it that starts at the chart's current start index.
 * Unless the description carries HIDE_BUBBLE, an optional price-axis bubble reports the latest
 * non-NaN value. Every point lookup and the bubble's input check read the subscription field, so
 * setSubscription must be called before values are read.
 */
package com.fenvetro.dxchartpro.core.indicators.plot;

import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotAttribute;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle;
import com.fenvetro.dxchartpro.indicator.api.PlotPoint;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisBubble;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisBubbleValue;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.Map;

import org.checkerframework.checker.index.qual.NonNegative;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Plot {
    private static final Double DOUBLE_NAN = Double.NaN;
    private final ChartData<?> data;
    private final IndicatorPlotDescription plotDescription;
    private final ValueList<Double> valueList;
    @NotNull
    private final PlotSettings plotSettings;
    private final ValueList<Double> visibleValueList;
    @Nullable
    private final PriceAxisBubble priceAxisBubble;
    private ChartlessIndicatorSubscription subscription;

    public Plot(final ChartData<?> data, final IndicatorPlotDescription plotDescription,
                @NotNull final PlotSettings plotSettings) {
        this.data = data;
        this.plotDescription = plotDescription;
        this.plotSettings = plotSettings;
        valueList = new PlotValueList();
        // The start index is read through a supplier on each access, so the visible view follows
        // scrolling without being rebuilt.
        visibleValueList = new ValueSubList<>(valueList, data::getStartIndex);
        if (plotDescription.getAttributes().contains(IndicatorPlotAttribute.HIDE_BUBBLE)) {
            priceAxisBubble = null;
        } else {
            priceAxisBubble = new PlotPriceAxisBubble();
        }
    }

    public boolean hasPriceAxisBubble() {
        return priceAxisBubble != null;
    }

    @Nullable
    public PriceAxisBubble getPriceAxisBubble() {
        return priceAxisBubble;
    }

    public void setSubscription(final ChartlessIndicatorSubscription subscription) {
        this.subscription = subscription;
    }

    /**
     * A plot can draw markers, a line, both or neither; each check compares against the NO
     * constant of its style enum.
     */
    public boolean withMarkers() {
        return plotSettings.getMarkerStyle() != IndicatorPlotMarkerStyle.NO;
    }

    public boolean withLine() {
        return plotSettings.getLineStyle() != IndicatorPlotLineStyle.NO;
    }

    public ValueList<Double> getValueList() {
        return valueList;
    }

    public ValueList<Double> getVisibleValueList() {
        return visibleValueList;
    }

    @NotNull
    public PlotSettings getPlotSettings() {
        return plotSettings;
    }

    /**
     * Indexes here are absolute candle positions, and the count always equals the number of
     * candles, even where no plot point exists.
     */
    public final class PlotValueList implements ValueList<Double> {

        private final ValueList<ChartCandle> candles;

        public PlotValueList() {
            // The candle list is fetched once, when Plot's constructor creates this list, and is
            // reused afterwards.
            this.candles = data.getAllCandles();
        }

        @Override
        public int getCount() {
            return candles.getCount();
        }

        @Nullable
        private PlotPoint getPlotPoint(final @NonNegative int absoluteCandleIndex) {
            return data.getPlotPoint(subscription, plotDescription.getId(), absoluteCandleIndex);
        }

        /**
         * Negative indexes and indexes with no stored point are ignored silently, so a write may
         * have no effect.
         */
        @Override
        public void setPlotValue(final Object value, final int index) {
            if (index > -1) {
                PlotPoint plotPoint = getPlotPoint(index);
                if (plotPoint != null) {
                    plotPoint.setValue(value);
                }
            }
        }

        @Override
        public Double getElement(final int absoluteCandleIndex) {
            if (absoluteCandleIndex < 0 || absoluteCandleIndex >= getCount()) {
                return DOUBLE_NAN;
            }

            final PlotPoint plotPoint = getPlotPoint(absoluteCandleIndex);
            if (plotPoint == null) {
                return DOUBLE_NAN;
            }
            Object v = plotPoint.getValue();
            if (v instanceof Double) {
                return (Double)v;
            } else if (v instanceof Boolean) {
                ChartCandle candle = candles.getElement(absoluteCandleIndex);
                if (candle == null) {
                    return DOUBLE_NAN;
                }
                if ((Boolean)v) {
                    IndicatorPlotMarkerStyle markerStyle = plotSettings.getMarkerStyle();
                    switch (markerStyle) {
                    case ARROW_UP:
                        return candle.getLow();
                    case ARROW_DOWN:
                        return candle.getHigh();
                    default:
                        return candle.getClose();
                    }
                } else {
                    return DOUBLE_NAN;
                }
            } else {
                throw new IllegalArgumentException("Invalid value type: " + v);
            }
        }

        @Override
        @Nullable
        public ChartColor getCustomElementColor(final int absoluteIndex) {
            // Returns null when no point exists, and otherwise whatever color the point carries,
            // which may itself be null.
            final PlotPoint plotPoint = getPlotPoint(absoluteIndex);
            return plotPoint != null ? plotPoint.getColor() : null;
        }

        public ValueList<ChartCandle> getCandles() {
            return candles;
        }

    }

    private final class PlotPriceAxisBubble implements PriceAxisBubble {

        /**
         * Scans backward from the newest candle and returns the first non-NaN price. For example,
         * values 1.0, 2.5, NaN, NaN give 2.5 at index 1. The result is null when the list is
         * empty, when the bubble is switched off, or when every value is NaN.
         */
        @Override
        @Nullable
        public PriceAxisBubbleValue getValue() {
            if (valueList.getCount() > 0 && showBubble()) {
                for (int i = valueList.getCount() - 1; i >= 0; --i) {
                    final Double price = valueList.getElement(i);
                    if (price != null && !Double.isNaN(price)) {
                        // The plot's settings color is passed along with the index when the bubble
                        // color is resolved.
                        final ChartColor color = valueList.getElementColor(i, plotSettings.getColor());
                        return new PriceAxisBubbleValue(price, color);
                    }
                }
            }
            return null;
        }

        /**
         * The bubble is hidden only when an input whose id equals showLastMarkers, ignoring case,
         * has the value 0. When that input is absent or holds any other value, the bubble is
         * shown.
         */
        private boolean showBubble() {
            boolean showBubble = true;

            Map<IndicatorInputDescription<?>, ?> inputValues = subscription.getInputValues();

            for (Map.Entry<IndicatorInputDescription<?>, ?> inputEntry : inputValues.entrySet()) {
                if ("showLastMarkers".equalsIgnoreCase(inputEntry.getKey().getId())) {
                    if ((Integer)inputEntry.getValue() == 0) {
                        showBubble = false;
                        break;
                    }
                }
            }
            return showBubble;
        }

    }
}
