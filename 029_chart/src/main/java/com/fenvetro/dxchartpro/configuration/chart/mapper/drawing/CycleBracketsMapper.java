/*
 * Converts a cycle-brackets drawing between its stored DTO form and the live model, in both
 * directions. The color and line style go through mappers inherited from BaseDrawingMapper. Both
 * anchor points go through one DrawingPointMapper held by this instance.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.CycleBracketsModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.CycleBracketsModel;

public class CycleBracketsMapper extends BaseDrawingMapper implements ConfigurationMapper<CycleBracketsModel, CycleBracketsModelDto>{
    /**
     * Created once per mapper and reused for the first and the second point in both directions.
     */
    private final DrawingPointMapper drawingPointMapper;

    public CycleBracketsMapper(ChartSettings chartSettings) {
        super(chartSettings);
        drawingPointMapper = new DrawingPointMapper();
    }

    @Override
    public CycleBracketsModel mapDtoToEntity(CycleBracketsModelDto dto) {
        CycleBracketsModel cycleBracketsModel = new CycleBracketsModel();
        // Gives each new model the ChartSettings passed to this mapper's constructor, since no
        // settings are read from the DTO.
        cycleBracketsModel.setChartSettings(chartSettings);

        cycleBracketsModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        cycleBracketsModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        cycleBracketsModel.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        cycleBracketsModel.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));

        return cycleBracketsModel;
    }

    @Override
    public CycleBracketsModelDto mapEntityToDto(CycleBracketsModel entity) {
        // The DTO is built through its constructor, so the arguments are positional: line style,
        // color, first point, second point. The two points share a type, so swapping them would
        // still compile but reverse the anchors.
        return new CycleBracketsModelDto(
                lineStyleMapper.mapEntityToDto(entity.getLineStyle()),
                chartColorMapper.mapEntityToDto(entity.getColor()),
                drawingPointMapper.mapEntityToDto(entity.getFirstPoint()),
                drawingPointMapper.mapEntityToDto(entity.getSecondPoint())
        );
    }
}
