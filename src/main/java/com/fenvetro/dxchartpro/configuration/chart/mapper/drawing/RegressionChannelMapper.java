/*
 * Maps regression channel drawings between DTO and model using the inherited regression mapping
 * with no additions; the constructor only forwards the chart settings.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RegressionChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseRegressionMapper;
import com.fenvetro.dxchartpro.drawing.RegressionChannelModel;

public class RegressionChannelMapper extends BaseRegressionMapper<RegressionChannelModel, RegressionChannelModelDto> {

    public RegressionChannelMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

}
