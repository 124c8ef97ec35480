/*
 * Maps a corporate event's two visibility flags and its line style between CorporateEventDto and
 * CorporateEvent. The style goes through a LineStyleMapper created once in the constructor.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.configuration.chart.dto.CorporateEventDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.model.CorporateEvent;

public class CorporateEventMapper implements ConfigurationMapper<CorporateEvent, CorporateEventDto> {

    private LineStyleMapper lineStyleMapper;

    public CorporateEventMapper() {
        lineStyleMapper = new LineStyleMapper();
    }

    @Override
    public CorporateEvent mapDtoToEntity(CorporateEventDto dto) {
        CorporateEvent corporateEvent = new CorporateEvent();
        corporateEvent.setShowEvent(dto.isShowEvent());
        corporateEvent.setShowEventLines(dto.isShowEventLines());
        corporateEvent.setEventLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        return corporateEvent;
    }

    @Override
    public CorporateEventDto mapEntityToDto(CorporateEvent entity) {
        CorporateEventDto corporateEventDto = new CorporateEventDto();
        corporateEventDto.setShowEvent(entity.isShowEvent());
        corporateEventDto.setShowEventLines(entity.isShowEventLines());
        corporateEventDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(entity.getEventLineStyle()));
        return corporateEventDto;
    }
}
