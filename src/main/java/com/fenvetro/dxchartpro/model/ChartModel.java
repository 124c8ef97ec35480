/*
 * Bundles a chart's data, configuration and specification. The data is either built by a factory
 * or passed in ready-made. updateChartConfiguration forwards a batch of feed settings to the
 * configuration, and destroy passes teardown on to the data.
 */
package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.api.chart.ChartSpecification;
import com.fenvetro.dxchartpro.data.TimeFrame;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.glossary.PriceIncrements;

public class ChartModel<T extends ChartData<C>, C> {
    private final T data;
    private final ChartConfiguration configuration;
    private final ChartSpecification specification;

    /**
     * Builds the data from the same specification and configuration that this model then stores.
     */
    public ChartModel(ChartDataFactory<T, C> chartDataFactory, ChartSpecification specification, ChartConfiguration configuration) {
        this.data = chartDataFactory.createChartData(specification, configuration);
        this.configuration = configuration;
        this.specification = specification;
    }

    /**
     * Each setter fires its own events: price type and time frame always fire
     * SUBSCRIPTION_CHANGED, range and tick amount fire only when non-null and changed, and the
     * price increment fires nothing. One call therefore fires two to four events, with increments
     * applied last.
     */
    public void updateChartConfiguration(CandlePrice priceType,
                                         TimeFrame timeFrame, PriceIncrements priceIncrements,
                                         Double priceRangeAmount, Integer tickAmount) {
        configuration.setPriceType(priceType);
        configuration.setTimeFrame(timeFrame);
        configuration.setPriceRangeAmount(priceRangeAmount);
        configuration.setTickAmount(tickAmount);
        configuration.changePriceIncrement(priceIncrements);
    }

    public void destroy() {
        data.destroy();
    }

    public ChartConfiguration getConfiguration() {
        return configuration;
    }

    public ChartSpecification getSpecification() {
        return specification;
    }

    public T getData() { return data; }

    /**
     * Resets the drawing mode to NO, which fires DRAWING_MODE, unless the chart settings ask to
     * keep the drawing tool active.
     */
    public void drawingCreationFinished() {
        if (!getConfiguration().getChartSettings().getKeepDrawingToolActive()) {
            getConfiguration().setDrawingMode(DrawingMode.NO);
        }
    }

    /**
     * Accepts already-built data; note that its parameter order differs from the factory
     * constructor.
     */
    public ChartModel(T data, ChartConfiguration configuration, ChartSpecification specification) {
        this.data = data;
        this.configuration = configuration;
        this.specification = specification;
    }
}
