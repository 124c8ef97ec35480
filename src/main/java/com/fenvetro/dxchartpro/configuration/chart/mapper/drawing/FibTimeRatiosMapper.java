/*
 * Maps a Fibonacci time ratios drawing on top of BaseFibonacciExtensionsMapper; the time
 * extensions mapper uses the three-point base instead. It adds two enum settings, ratio start and
 * calculation type, which the DTO carries as constant names.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibTimeRatiosModelDto;
import com.fenvetro.dxchartpro.configuration.chart.exception.MissingMappingException;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseFibonacciExtensionsMapper;
import com.fenvetro.dxchartpro.drawing.FibTimeRatiosModel;
import com.fenvetro.dxchartpro.drawing.settings.CalculationType;
import com.fenvetro.dxchartpro.drawing.settings.RatioStart;

public class FibTimeRatiosMapper extends BaseFibonacciExtensionsMapper<FibTimeRatiosModel, FibTimeRatiosModelDto> {

    public FibTimeRatiosMapper(ChartSettings chartSettings) {
        super(chartSettings, FibTimeRatiosModel.class, FibTimeRatiosModelDto.class, FibTimeRatiosModel.getCurveMultipliersCount());
    }

    @Override
    protected FibTimeRatiosModel mapDtoToEntityExt(FibTimeRatiosModelDto dto, FibTimeRatiosModel entity) {
        super.mapDtoToEntityExt(dto, entity);
        // Both enums are parsed with valueOf after the base fields are set. A null or unknown name
        // throws, and by then the entity already holds the base fields.
        entity.setRatioStart(RatioStart.valueOf(dto.getRatioStart()));
        entity.setCalculationType(CalculationType.valueOf(dto.getCalculationType()));
        return entity;
    }

    @Override
    protected FibTimeRatiosModelDto mapEntityToDtoExt(FibTimeRatiosModel entity, FibTimeRatiosModelDto dto) throws MissingMappingException {
        super.mapEntityToDtoExt(entity, dto);
        // name() gives the constant name that valueOf reads back in mapDtoToEntityExt.
        dto.setRatioStart(entity.getRatioStart().getValue().name());
        dto.setCalculationType(entity.getCalculationType().getValue().name());

        return dto;
    }

}
