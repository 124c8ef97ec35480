/*
 * Adds a third drawing point to the two-point-with-background mapping. In both directions the
 * parent chain first builds and fills the object, then the third point is converted and set on it.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.base;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.ThreePointsModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.DrawingPointMapper;
import com.fenvetro.dxchartpro.drawing.base.BaseThreePointsLineModel;

public class ThreePointsModelMapper<M extends BaseThreePointsLineModel, N extends ThreePointsModelDto>
        extends TwoPointsWithBackgroundModelMapper<M, N> {

    /**
     * The parent's point mapper is private, so this class keeps its own instance for the third
     * point.
     */
    private final DrawingPointMapper drawingPointMapper = new DrawingPointMapper();

    public ThreePointsModelMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public M mapDtoToEntity(N dto) {
        M model = super.mapDtoToEntity(dto);
        // Set last, after the parents have created the model reflectively and applied settings,
        // color, style, the first two points and the background.
        model.setThirdPoint(drawingPointMapper.mapDtoToEntity(dto.getThirdPoint()));

        return model;
    }

    @Override
    public N mapEntityToDto(M entity) {
        N dto = super.mapEntityToDto(entity);
        dto.setThirdPoint(drawingPointMapper.mapEntityToDto(entity.getThirdPoint()));

        return dto;
    }
}
