/*
 * Converts a ray drawing between RayLineModelDto and RayModel, passing color, line style and two
 * anchor points through sub-mappers. Unlike the constructor-based mappers beside it, the DTO here
 * is created empty and filled through setters, so argument order cannot mix values up.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RayLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.RayModel;

public class RayLineMapper extends BaseDrawingMapper implements ConfigurationMapper<RayModel, RayLineModelDto> {

    private DrawingPointMapper drawingPointMapper = new DrawingPointMapper();

    public RayLineMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public RayModel mapDtoToEntity(RayLineModelDto dto) {
        RayModel rayModel = new RayModel();
        // The entity receives this mapper's chart settings, which the DTO does not hold and
        // mapEntityToDto never writes.
        rayModel.setChartSettings(chartSettings);
        rayModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        rayModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        rayModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        rayModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));
        return rayModel;
    }

    @Override
    public RayLineModelDto mapEntityToDto(RayModel entity) {
        RayLineModelDto rayLineModelDto = new RayLineModelDto();
        // Color is read through getPureColor to match the setColor used when building the entity.
        rayLineModelDto.setColor(chartColorMapper.mapEntityToDto(entity.getPureColor()));
        rayLineModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        rayLineModelDto.setFirstPoint(drawingPointMapper.mapEntityToDto(entity.getFirstPoint()));
        rayLineModelDto.setSecondPoint(drawingPointMapper.mapEntityToDto(entity.getSecondPoint()));
        return rayLineModelDto;
    }
}
