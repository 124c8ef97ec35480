/*
 * Holds one chart's data, configuration and specification together. The constructor builds the
 * data once from the given factory, passing the same specification and configuration objects that
 * it then stores. Later calls change only the shared configuration object, and destroy releases
 * the data.
 */
package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.chart.ChartSpecification;
import com.fenvetro.dxchartpro.data.TimeFrame;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.glossary.PriceIncrements;

public class ChartModel<T extends ChartData<C>, C> {

    private final T data;
    private final ChartConfiguration configuration;
    private final ChartSpecification specification;

    public ChartModel(final ChartDataFactory<T, C> chartDataFactory,
                      final ChartSpecification specification,
                      final ChartConfiguration configuration) {
        // The data is built from the constructor arguments before the fields are assigned, so the
        // factory never sees this model.
        data = chartDataFactory.createChartData(specification, configuration);
        this.configuration = configuration;
        this.specification = specification;
    }

    /**
     * The three values are set in this order on the stored configuration, which is the same
     * instance the caller passed in, so the caller sees the changes too.
     */
    public void updateChartConfiguration(final CandlePrice priceType, final TimeFrame timeFrame,
                                         final PriceIncrements priceIncrements) {
        configuration.setPriceType(priceType);
        configuration.setTimeFrame(timeFrame);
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

    public T getData() {
        return data;
    }

    /**
     * Ends drawing creation by switching the configuration's drawing mode back to NO.
     */
    public void drawingCreationFinished() {
        getConfiguration().setDrawingMode(DrawingMode.NO);
    }
}
