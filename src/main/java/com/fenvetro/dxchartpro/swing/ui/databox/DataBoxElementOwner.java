package com.fenvetro.dxchartpro.swing.ui.databox;

import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;

import java.util.Collection;

/**
 * Supplies the data box elements of an indicator for a data box form.
 */
public interface DataBoxElementOwner {
    /**
     * DataBoxController treats a null result like an empty collection.
     */
    Collection<DataBoxElementController> createDataBoxElement(DataBoxMode mode, ChartController chartController,
        InfoboxSettings infoboxSettings, ChartData<?> chartData);
}
