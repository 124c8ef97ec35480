/*
 * Maps Fibonacci extension drawings through BaseFibonacciExtensions3PointMapper. It adds a
 * log-scale setting, held as a CheckboxModel on the model and as a plain boolean on the DTO.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibExtensionsModelDto;
import com.fenvetro.dxchartpro.configuration.chart.exception.MissingMappingException;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseFibonacciExtensions3PointMapper;
import com.fenvetro.dxchartpro.drawing.CheckboxModel;
import com.fenvetro.dxchartpro.drawing.FibExtensionsModel;
import com.fenvetro.dxchartpro.drawing.base.BaseFibonacciExtensionsModel;

public class FibExtensionsMapper extends BaseFibonacciExtensions3PointMapper<FibExtensionsModel, FibExtensionsModelDto> {

    public FibExtensionsMapper(ChartSettings chartSettings) {
        // Passes the model and DTO classes explicitly, plus the curve multiplier count taken from
        // BaseFibonacciExtensionsModel.
        super(chartSettings, FibExtensionsModel.class, FibExtensionsModelDto.class,
                BaseFibonacciExtensionsModel.getCurveMultipliersCount());
    }

    @Override
    protected FibExtensionsModel mapDtoToEntityExt(FibExtensionsModelDto dto, FibExtensionsModel entity) {
        super.mapDtoToEntityExt(dto, entity);
        // Runs after the base hook has filled the entity. The boolean is wrapped in a new
        // CheckboxModel on every call.
        entity.setLogScaled(new CheckboxModel(dto.isLogScaled()));
        return entity;
    }

    @Override
    protected FibExtensionsModelDto mapEntityToDtoExt(FibExtensionsModel entity, FibExtensionsModelDto dto) throws MissingMappingException {
        super.mapEntityToDtoExt(entity, dto);
        // Calls isEnabled on getLogScaled directly, so the entity must already hold a checkbox
        // model.
        dto.setLogScaled(entity.getLogScaled().isEnabled());
        return dto;
    }
}
