/*
 * Converts a horizontal ray drawing between its configuration DTO and the chart model. The ray has
 * a single anchor point, mapped by DrawingPointMapper, plus a colour and line style converted by
 * the shared mappers. Loading also attaches the chart settings given to the constructor, which
 * saving does not write out.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.HorizontalRayModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.HorizontalRayModel;

/**
 * Maps {@link HorizontalRayModelDto} into {@link HorizontalRayModel} and inverse.
 */
public class HorizontalRayMapper extends BaseDrawingMapper implements ConfigurationMapper<HorizontalRayModel, HorizontalRayModelDto> {

    private DrawingPointMapper drawingPointMapper = new DrawingPointMapper();

    public HorizontalRayMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public HorizontalRayModel mapDtoToEntity(HorizontalRayModelDto source) {
        HorizontalRayModel horizontalRayModel = new HorizontalRayModel();
        // The DTO carries no chart settings, so the constructor's instance is attached.
        horizontalRayModel.setChartSettings(chartSettings);
        horizontalRayModel.setColor(chartColorMapper.mapDtoToEntity(source.getColor()));
        horizontalRayModel.setLineStyle(lineStyleMapper.mapDtoToEntity(source.getLineStyleDto()));
        // One point is enough for a ray; there is no second point to map.
        horizontalRayModel.setPoint(drawingPointMapper.mapDtoToEntity(source.getPoint()));

        return horizontalRayModel;
    }

    @Override
    public HorizontalRayModelDto mapEntityToDto(HorizontalRayModel target) {
        HorizontalRayModelDto horizontalRayModelDto = new HorizontalRayModelDto();
        horizontalRayModelDto.setColor(chartColorMapper.mapEntityToDto(target.getColor()));
        horizontalRayModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(target.getLineStyle()));
        horizontalRayModelDto.setPoint(drawingPointMapper.mapEntityToDto(target.getPoint()));

        return horizontalRayModelDto;
    }

}
