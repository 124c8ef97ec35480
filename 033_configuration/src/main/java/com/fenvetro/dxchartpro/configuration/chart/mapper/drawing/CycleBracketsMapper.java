/*
 * Converts cycle-bracket drawings between the chart model and its configuration DTO, in both
 * directions. Color and line style go through mapper fields inherited from the base drawing
 * mapper. Both anchor points go through a point mapper owned by this class. The chart settings
 * passed to the constructor are attached to every model it builds.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.CycleBracketsModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.CycleBracketsModel;

public class CycleBracketsMapper extends BaseDrawingMapper implements ConfigurationMapper<CycleBracketsModel, CycleBracketsModelDto> {

    /**
     * One point mapper serves both the first and second point, in both directions.
     */
    private final DrawingPointMapper drawingPointMapper = new DrawingPointMapper();

    public CycleBracketsMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public CycleBracketsModel mapDtoToEntity(CycleBracketsModelDto dto) {
        CycleBracketsModel cycleBracketsModel = new CycleBracketsModel();
        // Chart settings come from the constructor, not from the DTO.
        cycleBracketsModel.setChartSettings(chartSettings);
        cycleBracketsModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        cycleBracketsModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        cycleBracketsModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        cycleBracketsModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));
        return cycleBracketsModel;
    }

    @Override
    public CycleBracketsModelDto mapEntityToDto(CycleBracketsModel entity) {
        // The color is read through getPureColor. The arguments follow the DTO constructor's
        // order: line style, color, then the first and second points.
        return new CycleBracketsModelDto(
                lineStyleMapper.mapEntityToDto(entity.getLineStyle()),
                chartColorMapper.mapEntityToDto(entity.getPureColor()),
                drawingPointMapper.mapEntityToDto(entity.getFirstPoint()),
                drawingPointMapper.mapEntityToDto(entity.getSecondPoint())
        );
    }

}
