/*
 * Converts an arrow drawing between ArrowModel and ArrowLineModelDto, field by field in both
 * directions. Color and line style go through the chartColorMapper and lineStyleMapper inherited
 * from BaseDrawingMapper. Both endpoints go through one DrawingPointMapper owned by this instance.
 * The ChartSettings given to the constructor is attached to each entity built from a DTO, but it
 * is never written into a DTO.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ArrowLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.ArrowModel;

public class ArrowLineMapper extends BaseDrawingMapper implements ConfigurationMapper<ArrowModel, ArrowLineModelDto> {

    private DrawingPointMapper drawingPointMapper;

    public ArrowLineMapper(ChartSettings chartSettings) {
        super(chartSettings);
        drawingPointMapper = new DrawingPointMapper();
    }

    @Override
    public ArrowModel mapDtoToEntity(ArrowLineModelDto dto) {
        ArrowModel arrowModel = new ArrowModel();
        // The DTO carries no chart settings, so the entity takes the settings this mapper was
        // constructed with before its other fields are filled.
        arrowModel.setChartSettings(chartSettings);
        arrowModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        arrowModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        arrowModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        arrowModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));
        return arrowModel;
    }

    @Override
    public ArrowLineModelDto mapEntityToDto(ArrowModel entity) {
        ArrowLineModelDto arrowLineModelDto = new ArrowLineModelDto();
        arrowLineModelDto.setColor(chartColorMapper.mapEntityToDto(entity.getColor()));
        arrowLineModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        arrowLineModelDto.setFirstPoint(drawingPointMapper.mapEntityToDto(entity.getFirstPoint()));
        arrowLineModelDto.setSecondPoint(drawingPointMapper.mapEntityToDto(entity.getSecondPoint()));
        return arrowLineModelDto;
    }
}
