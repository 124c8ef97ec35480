/*
 * Converts a time period's count, name, reset field and shift field between DTO and entity, and
 * uses a default TimePeriod when the DTO is null.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.dto.TimePeriodDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.data.TimePeriod;

public class TimePeriodMapper implements ConfigurationMapper<TimePeriod, TimePeriodDto> {

    @Override
    public TimePeriod mapDtoToEntity(TimePeriodDto dto) {
        if (dto != null) {
            return new TimePeriod(dto.getTimePeriodCount(), dto.getTimePeriodName(), dto.getTimePeriodResetField(), dto.getTimePeriodShiftField());
        }
        return new TimePeriod();
    }

    @Override
    public TimePeriodDto mapEntityToDto(TimePeriod entity) {
        // The count saved is the real period count, which becomes the count argument of the
        // four-argument constructor when the DTO is loaded again.
        return new TimePeriodDto(entity.getRealPeriodCount(), entity.getPeriodName(), entity.getResetField(), entity.getShiftField());
    }

}
