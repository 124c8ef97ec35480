/*
 * Maps a chart time frame, which pairs a candle aggregation period with a time period, between DTO
 * and entity by passing each half to its own mapper.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.dto.CandlePeriodDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.TimeFrameDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.TimePeriodDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.data.TimeFrame;
import com.fenvetro.dxchartpro.data.TimePeriod;
import com.dxfeed.event.candle.CandlePeriod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeFrameMapper implements ConfigurationMapper<TimeFrame, TimeFrameDto> {

    private static final Logger log = LoggerFactory.getLogger(TimeFrameMapper.class);

    private CandlePeriodMapper candlePeriodMapper;
    private TimePeriodMapper timePeriodMapper;

    public TimeFrameMapper() {
        candlePeriodMapper = new CandlePeriodMapper();
        timePeriodMapper = new TimePeriodMapper();
    }

    @Override
    public TimeFrame mapDtoToEntity(TimeFrameDto dto) {
        // A null DTO yields TimeFrame.createDefault(). A DTO with a null nested period still
        // passes it on, and TimePeriodMapper answers a null time period with a default TimePeriod.
        if (dto != null) {
            CandlePeriod candlePeriod = candlePeriodMapper.mapDtoToEntity(dto.getCandlePeriodDto());
            TimePeriod timePeriod = timePeriodMapper.mapDtoToEntity(dto.getTimePeriodDto());
            return new TimeFrame(candlePeriod, timePeriod);
        }
        return TimeFrame.createDefault();
    }

    @Override
    public TimeFrameDto mapEntityToDto(TimeFrame entity) {
        // The entity's aggregation is the candle period and its time is the time period, mirroring
        // the constructor arguments used when loading.
        CandlePeriodDto candlePeriodDto = candlePeriodMapper.mapEntityToDto(entity.getAggregation());
        TimePeriodDto timePeriodDto = timePeriodMapper.mapEntityToDto(entity.getTime());
        return new TimeFrameDto(candlePeriodDto, timePeriodDto);
    }

}
