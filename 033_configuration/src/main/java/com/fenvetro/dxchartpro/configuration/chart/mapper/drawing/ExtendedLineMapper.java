/*
 * Converts an extended line drawing between ExtendedLineModel and ExtendedLineModelDto. Both
 * directions carry color, line style and the two endpoints. Points are converted by a
 * DrawingPointMapper held by this instance, and color and style by mappers inherited from
 * BaseDrawingMapper. An entity built from a DTO also receives the ChartSettings given to the
 * constructor, which the reverse mapping does not export.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ExtendedLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.ExtendedLineModel;

public class ExtendedLineMapper extends BaseDrawingMapper implements ConfigurationMapper<ExtendedLineModel, ExtendedLineModelDto> {

    /**
     * Converts each of the two endpoints, including time, price, extended flag and marker style.
     */
    private DrawingPointMapper drawingPointMapper;

    public ExtendedLineMapper(ChartSettings chartSettings) {
        super(chartSettings);
        drawingPointMapper = new DrawingPointMapper();
    }

    @Override
    public ExtendedLineModel mapDtoToEntity(ExtendedLineModelDto dto) {
        ExtendedLineModel extendedLineModel = new ExtendedLineModel();
        // Settings come from the mapper, not the DTO, so every line built by one mapper instance
        // gets the settings passed to its constructor.
        extendedLineModel.setChartSettings(chartSettings);
        extendedLineModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        extendedLineModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        extendedLineModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        extendedLineModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));
        return extendedLineModel;
    }

    @Override
    public ExtendedLineModelDto mapEntityToDto(ExtendedLineModel entity) {
        ExtendedLineModelDto extendedLineModelDto = new ExtendedLineModelDto();
        extendedLineModelDto.setColor(chartColorMapper.mapEntityToDto(entity.getColor()));
        extendedLineModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        extendedLineModelDto.setFirstPoint(drawingPointMapper.mapEntityToDto(entity.getFirstPoint()));
        extendedLineModelDto.setSecondPoint(drawingPointMapper.mapEntityToDto(entity.getSecondPoint()));
        return extendedLineModelDto;
    }
}
