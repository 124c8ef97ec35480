/*
 * Extends the Fibonacci extensions mapping with a third anchor point and a separate style and
 * color for the extension line. In each direction the parent's Ext method runs first and fills the
 * shared fields. This class then sets its three extra fields on the same object. The parent's
 * public methods create that object, so this class never creates instances itself.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.BaseFibonacciExtensions3PointModelDto;
import com.fenvetro.dxchartpro.configuration.chart.exception.MissingMappingException;
import com.fenvetro.dxchartpro.drawing.BaseFibonacciExtensions3PointModel;

public class BaseFibonacciExtensions3PointMapper<P extends BaseFibonacciExtensions3PointModel, Q extends BaseFibonacciExtensions3PointModelDto>
    extends BaseFibonacciExtensionsMapper<P, Q> {

    /**
     * segmentsCount goes unchanged to the parent, which uses it to build its SegmentMapper.
     */
    public BaseFibonacciExtensions3PointMapper(ChartSettings chartSettings, Class<P> classP, Class<Q> classQ, int segmentsCount) {
        super(chartSettings, classP, classQ, segmentsCount);
    }

    @Override
    protected P mapDtoToEntityExt(Q dto, P entity) {
        // The parent call must come first, because it copies the fields common to every Fibonacci
        // extension. Only then are the three-point fields added.
        super.mapDtoToEntityExt(dto, entity);
        entity.setExtensionLineStyle(lineStyleMapper.mapDtoToEntity(dto.getExtensionLineStyle()));
        entity.setExtensionLineColor(chartColorMapper.mapDtoToEntity(dto.getExtensionLineColor()));
        entity.setThirdPoint(drawingPointMapper.mapDtoToEntity(dto.getThirdPoint()));
        return entity;
    }

    @Override
    protected Q mapEntityToDtoExt(P entity, Q dto) throws MissingMappingException {
        // A MissingMappingException from the parent propagates before any of the fields below are
        // written.
        super.mapEntityToDtoExt(entity, dto);
        dto.setExtensionLineStyle(lineStyleMapper.mapEntityToDto(entity.getExtensionLineStyle()));
        dto.setExtensionLineColor(chartColorMapper.mapEntityToDto(entity.getExtensionLineColor()));
        dto.setThirdPoint(drawingPointMapper.mapEntityToDto(entity.getThirdPoint()));
        return dto;
    }

}
