/*
 * Converts time level drawings between TimeLevelModel and TimeLevelModelDto. The time value is
 * copied as is, while the line style and color are converted by mappers inherited from
 * BaseDrawingMapper.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TimeLevelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.TimeLevelModel;

public class TimeLevelMapper extends BaseDrawingMapper implements ConfigurationMapper<TimeLevelModel, TimeLevelModelDto> {

    /**
     * This mapper needs no helper mappers of its own, since a time level has no points,
     * highlighter or text.
     */
    public TimeLevelMapper(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public TimeLevelModel mapDtoToEntity(TimeLevelModelDto dto) {
        TimeLevelModel timeLevelModel = new TimeLevelModel();
        timeLevelModel.setTime(dto.getTime());
        timeLevelModel.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        timeLevelModel.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        // The constructor's settings object is attached last here and is shared by every model
        // this mapper creates.
        timeLevelModel.setChartSettings(chartSettings);

        return timeLevelModel;
    }

    @Override
    public TimeLevelModelDto mapEntityToDto(TimeLevelModel entity) {
        TimeLevelModelDto timeLevelModelDto = new TimeLevelModelDto();
        // The time crosses without conversion, so the model and the DTO hold the same value.
        timeLevelModelDto.setTime(entity.getTime());
        timeLevelModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        timeLevelModelDto.setColor(chartColorMapper.mapEntityToDto(entity.getPureColor()));

        return timeLevelModelDto;
    }
}
