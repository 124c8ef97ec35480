/*
 * Maps arc drawings, reusing the three-point chain for points, style, color and background and
 * adding the border flag in both directions. The base constructor resolves ArcModel and
 * ArcModelDto from the type arguments here.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ArcModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ThreePointsModelMapper;
import com.fenvetro.dxchartpro.drawing.ArcModel;

public class ArcModelMapper extends ThreePointsModelMapper<ArcModel, ArcModelDto> {

    public ArcModelMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public ArcModel mapDtoToEntity(ArcModelDto dto) {
        ArcModel arcModel = super.mapDtoToEntity(dto);
        arcModel.setChartSettings(chartSettings);
        // The border is a plain boolean copied as is.
        arcModel.setBorder(dto.isBorder());

        return arcModel;
    }

    @Override
    public ArcModelDto mapEntityToDto(ArcModel entity) {
        ArcModelDto dto = super.mapEntityToDto(entity);
        dto.setBorder(entity.isBorder());

        return dto;
    }
}
