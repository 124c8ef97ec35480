package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorStorage;
import com.fenvetro.dxchartpro.swing.HostSpecification;
import com.dxfeed.api.DXFeed;

import java.util.Map;

public interface IChartFactoryBuilder {
    IChartFactoryBuilder setFeed(DXFeed feed);

    IChartFactoryBuilder setChartSpecification(GuiChartSpecification<? extends ChartControlsContainer> specification);

    IChartFactoryBuilder setHostSpecification(HostSpecification hostSpec);

    /**
     * Sets a storage for each indicator. Indicator values will be stored in the chosen storage
     * @param customIndicatorStorages Mapping between indicator IDs and storages
     * @return This builder
     */
    IChartFactoryBuilder setIndicatorStorages(Map<String, IndicatorStorage> customIndicatorStorages);

    ChartFactory build();
}
