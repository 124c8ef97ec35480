/*
 * Maps a Fibonacci time extensions drawing. BaseFibonacciExtensions3PointMapper handles the shared
 * fields, and this class adds the calculation type, which the DTO stores as an enum constant name.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibTimeExtensionsModelDto;
import com.fenvetro.dxchartpro.configuration.chart.exception.MissingMappingException;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseFibonacciExtensions3PointMapper;
import com.fenvetro.dxchartpro.drawing.FibTimeExtensionsModel;
import com.fenvetro.dxchartpro.drawing.settings.CalculationType;

public class FibTimeExtensionsMapper extends BaseFibonacciExtensions3PointMapper<FibTimeExtensionsModel, FibTimeExtensionsModelDto> {

    public FibTimeExtensionsMapper(ChartSettings chartSettings) {
        super(chartSettings, FibTimeExtensionsModel.class, FibTimeExtensionsModelDto.class, FibTimeExtensionsModel.getCurveMultipliersCount());
    }

    @Override
    protected FibTimeExtensionsModel mapDtoToEntityExt(FibTimeExtensionsModelDto dto, FibTimeExtensionsModel entity) {
        super.mapDtoToEntityExt(dto, entity);
        // Runs after the base fields are filled. CalculationType.valueOf needs the exact constant
        // name: an unknown name throws IllegalArgumentException and a null one throws
        // NullPointerException, so renaming a constant breaks loading of DTOs written earlier.
        entity.setCalculationType(CalculationType.valueOf(dto.getCalculationType()));

        return entity;
    }

    @Override
    protected FibTimeExtensionsModelDto mapEntityToDtoExt(FibTimeExtensionsModel entity, FibTimeExtensionsModelDto dto) throws MissingMappingException {
        super.mapEntityToDtoExt(entity, dto);
        // Writes the enum's name(), the same text that valueOf expects on the way back in.
        dto.setCalculationType(entity.getCalculationType().getValue().name());

        return dto;
    }

}
