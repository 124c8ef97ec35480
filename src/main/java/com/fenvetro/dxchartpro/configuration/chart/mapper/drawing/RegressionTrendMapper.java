/*
 * Converts a regression trend drawing between DTO and model by extending the shared regression
 * mapping. In each direction the parent builds the object first. This class then adds separate
 * line styles and colors for the up and down lines, the Pearson flag and the height.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RegressionTrendModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseRegressionMapper;
import com.fenvetro.dxchartpro.drawing.RegressionTrendModel;

public class RegressionTrendMapper extends BaseRegressionMapper<RegressionTrendModel, RegressionTrendModelDto> {

    public RegressionTrendMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public RegressionTrendModel mapDtoToEntity(RegressionTrendModelDto regressionDto) {
        // The parent fills the common regression fields, and only the trend-specific ones are set
        // after it. A field set in both places would therefore end up with this method's value.
        RegressionTrendModel model = super.mapDtoToEntity(regressionDto);
        model.setUpLineStyle(lineStyleMapper.mapDtoToEntity(regressionDto.getUpLineStyle()));
        model.setDownLineStyle(lineStyleMapper.mapDtoToEntity(regressionDto.getDownLineStyle()));
        model.setUpLineColor(chartColorMapper.mapDtoToEntity(regressionDto.getUpLineColor()));
        model.setDownLineColor(chartColorMapper.mapDtoToEntity(regressionDto.getDownLineColor()));
        model.setShowPearson(regressionDto.isShowPearson());
        // Height is copied as is, without conversion or range check.
        model.setHeight(regressionDto.getHeight());
        return model;
    }

    @Override
    public RegressionTrendModelDto mapEntityToDto(RegressionTrendModel regression) {
        RegressionTrendModelDto dto = super.mapEntityToDto(regression);
        dto.setUpLineStyle(lineStyleMapper.mapEntityToDto(regression.getUpLineStyle()));
        dto.setDownLineStyle(lineStyleMapper.mapEntityToDto(regression.getDownLineStyle()));
        dto.setUpLineColor(chartColorMapper.mapEntityToDto(regression.getUpLineColor()));
        dto.setDownLineColor(chartColorMapper.mapEntityToDto(regression.getDownLineColor()));
        dto.setShowPearson(regression.isShowPearson());
        dto.setHeight(regression.getHeight());
        return dto;
    }
}
