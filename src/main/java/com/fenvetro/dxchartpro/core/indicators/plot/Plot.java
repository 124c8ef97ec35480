/*
 * Exposes one indicator plot's values, which live as per-candle plot points in the chart data, as
 * a list of doubles indexed by absolute candle index. It also offers a second view of the same
 * list that starts at the chart data's start index. Every point lookup passes the subscription
 * given through setSubscription together with the plot description's id, so setSubscription has to
 * run before values or the bubble are read. Boolean point values are turned into a candle price
 * chosen by the marker style. Unless the description carries HIDE_BUBBLE, a price axis bubble
 * reports the newest non-NaN value with its color.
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Plot implements Subscribable {
    private static final Logger log = LoggerFactory.getLogger(Plot.class);

    /**
     * Boxed once so the Double-returning getters can hand back NaN from a single shared constant.
     */
    private static final Double DOUBLE_NAN = Double.NaN;

    private final ChartData<?> data;
    private final IndicatorPlotDescription plotDescription;

    /**
     * Not final: it is set after construction through setSubscription, and each plot point lookup
     * and the bubble's input check read it.
     */
    private ChartlessIndicatorSubscription subscription;

    private final ValueList<Double> valueList;
    private final ValueList<Double> visibleValueList;
    @NotNull
    private final PlotSettings plotSettings;

    @Nullable
    private final PriceAxisBubble priceAxisBubble;

    public Plot(ChartData<?> data, IndicatorPlotDescription plotDescription, @NotNull PlotSettings plotSettings) {
        this.data = data;
        this.plotDescription = plotDescription;
        this.plotSettings = plotSettings;

        valueList = new PlotValueList();
        // The visible view covers the same values, offset by the chart data's start index; the
        // offset is passed as a method reference rather than a fixed number.
        visibleValueList = new ValueSubList<>(valueList, data::getStartIndex);

        // With HIDE_BUBBLE the bubble stays null, which hasPriceAxisBubble reports and
        // getPriceAxisBubble returns as is.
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

    public boolean withMarkers() {
        return plotSettings.getMarkerStyle() != IndicatorPlotMarkerStyle.NO;
    }

    public boolean withLine() {
        return plotSettings.getLineStyle() != IndicatorPlotLineStyle.NO;
    }

    @Override
    public void setSubscription(ChartlessIndicatorSubscription subscription) {
        this.subscription = subscription;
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
     * Reads and writes go to the plot points held by the chart data; apart from the candle list,
     * this list keeps no values of its own.
     */
    public final class PlotValueList implements ValueList<Double> {
        private final com.fenvetro.dxchartpro.indicator.api.util.ValueList<ChartCandle> candles;

        private PlotValueList() {
            // The candle list is taken once at construction; the count and the Boolean-to-price
            // conversion both use it.
            this.candles = data.getAllCandles();
        }

        @Override
        public int getCount() {
            return candles.getCount();
        }

        @Nullable
        private PlotPoint getPlotPoint(int absoluteCandleIndex) {
            // The lookup is keyed by subscription, this plot's description id and the absolute
            // candle index, and may return null when no point exists there.
            return data.getPlotPoint(subscription, plotDescription.getId(), absoluteCandleIndex);
        }

        @Override
        public void setPlotValue(Object value, int index) {
            // Negative indices are ignored, and so are indices that have no plot point.
            if (index > -1) {
                PlotPoint plotPoint = getPlotPoint(index);
                if (plotPoint == null) {
                    return;
                }
                plotPoint.setValue(value);
            }
        }

        @Override
        public Double getElement(int absoluteCandleIndex) {
            // An index outside the candle range yields NaN rather than an exception.
            if ((absoluteCandleIndex < 0) || (absoluteCandleIndex >= getCount())) {
                return DOUBLE_NAN;
            } else {
                PlotPoint plotPoint = getPlotPoint(absoluteCandleIndex);
                if (plotPoint == null) {
                    return DOUBLE_NAN;
                }
                Object plotValue = plotPoint.getValue();
                if (plotValue instanceof Double) {
                    return (Double) plotValue;
                } else if (plotValue instanceof Boolean) {
                    ChartCandle candle = candles.getElement(absoluteCandleIndex);
                    if (candle == null) {
                        return DOUBLE_NAN;
                    }
                    if ((Boolean) plotValue) {
                        IndicatorPlotMarkerStyle markerStyle = plotSettings.getMarkerStyle();
                        switch (markerStyle) {
                            case ARROW_UP: {
                                return candle.getLow();
                            }
                            case ARROW_DOWN: {
                                return candle.getHigh();
                            }
                            default:
                                return candle.getClose();
                        }
                    } else {
                        return DOUBLE_NAN;
                    }
                } else {
                    // Only Double and Boolean values are accepted; a null value also ends up here,
                    // because instanceof is false for null.
                    throw new IllegalArgumentException("Invalid value type: " + plotValue);
                }
            }
        }

        @Nullable
        @Override
        public ChartColor getCustomElementColor(int absoluteIndex) {
            // A null result means there is no custom color at this index.
            if (absoluteIndex < 0) {
                return null;
            }
            PlotPoint plotPoint = getPlotPoint(absoluteIndex);
            return plotPoint != null ? plotPoint.getColor() : null;
        }

        public ValueList<ChartCandle> getCandles() {
            return candles;
        }
    }

    private final class PlotPriceAxisBubble implements PriceAxisBubble {

        @Override
        @Nullable
        public PriceAxisBubbleValue getValue() {
            // Scans backwards from the last candle and returns the first non-null, non-NaN value,
            // paired with the color getElementColor gives when passed the plot's configured color.
            // It returns null when the list is empty, the bubble is switched off or no value
            // qualifies.
            if ((valueList.getCount() > 0) && showBubble()) {
                for (int index = valueList.getCount() - 1; index >= 0; index--) {
                    // The inner loop shares index with the outer one. If a read throws
                    // IndexOutOfBoundsException, the exception is logged at trace level, and the
                    // outer decrement skips the failing index and resumes the scan one index
                    // lower.
                    try {
                        for (; index >= 0; index--) {
                            Double price = valueList.getElement(index);
                            if (price == null || Double.isNaN(price)) {
                                continue;
                            }
                            ChartColor color = valueList.getElementColor(index, plotSettings.getColor());
                            return new PriceAxisBubbleValue(price, color);
                        }
                    } catch (IndexOutOfBoundsException iobe) {
                        log.trace("Cannot obtain value for index {}", index, iobe);
                    }
                }
            }
            return null;
        }

        private boolean showBubble() {
            // The bubble shows unless the subscription has an input whose id matches
            // "showLastMarkers", ignoring case, with the value 0. That input's value is cast to
            // Integer.
            boolean showBubble = true;
            for (Map.Entry<IndicatorInputDescription<?>, ?> inputEntry : subscription.getInputValues().entrySet()) {
                if ("showLastMarkers".equalsIgnoreCase(inputEntry.getKey().getId()) &&
                        (Integer) inputEntry.getValue() == 0) {
                    showBubble = false;
                    break;
                }
            }
            return showBubble;
        }
    }
}
