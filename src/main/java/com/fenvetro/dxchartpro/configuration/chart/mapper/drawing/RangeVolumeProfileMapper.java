/*
 * Converts a range volume profile drawing between DTO and model by extending the inherited
 * two-point-with-background mapping. In each direction the parent builds the object first. The
 * profile's own fields are then added: rows, value area percentage, the up and down volume flags
 * and colors, and the poc flag.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RangeVolumeProfileModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.TwoPointsWithBackgroundModelMapper;
import com.fenvetro.dxchartpro.drawing.RangeVolumeProfileModel;

public class RangeVolumeProfileMapper extends TwoPointsWithBackgroundModelMapper<RangeVolumeProfileModel,
        RangeVolumeProfileModelDto> {

    public RangeVolumeProfileMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public RangeVolumeProfileModel mapDtoToEntity(RangeVolumeProfileModelDto dto) {
        // The parent creates and fills the base part of the model, and the fields below are only
        // layered on top of it.
        RangeVolumeProfileModel model = super.mapDtoToEntity(dto);

        model.setRows(dto.getRows());
        // Rows and value area percentage are copied unchanged, with no range check here.
        model.setValueAreaPct(dto.getValueAreaPct());
        model.setUpVolumeEnabled(dto.isUpVolumeEnabled());
        // Colors are converted whether or not their volume side is enabled, so a disabled side
        // still keeps its color.
        model.setUpVolumeColor(chartColorMapper.mapDtoToEntity(dto.getUpVolumeColor()));
        model.setDownVolumeEnabled(dto.isDownVolumeEnabled());
        model.setDownVolumeColor(chartColorMapper.mapDtoToEntity(dto.getDownVolumeColor()));
        model.setPocEnabled(dto.isPocEnabled());

        return model;
    }

    @Override
    public RangeVolumeProfileModelDto mapEntityToDto(RangeVolumeProfileModel model) {
        RangeVolumeProfileModelDto dto = super.mapEntityToDto(model);

        dto.setRows(model.getRows());
        dto.setValueAreaPct(model.getValueAreaPct());
        dto.setUpVolumeEnabled(model.isUpVolumeEnabled());
        dto.setUpVolumeColor(chartColorMapper.mapEntityToDto(model.getUpVolumeColor()));
        dto.setDownVolumeEnabled(model.isDownVolumeEnabled());
        dto.setDownVolumeColor(chartColorMapper.mapEntityToDto(model.getDownVolumeColor()));
        dto.setPocEnabled(model.isPocEnabled());

        return dto;
    }
}
