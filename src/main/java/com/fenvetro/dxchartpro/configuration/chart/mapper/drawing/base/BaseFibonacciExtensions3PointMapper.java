/*
 * Extends the Fibonacci extensions mapping with the fields of the three-point variant: the
 * extension line style and color, and the third point. Each override first lets the parent fill
 * the shared fields on the same object, then adds its own. The parent's reflective mapDtoToEntity
 * and mapEntityToDto reach these steps through dynamic dispatch.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.BaseFibonacciExtensions3PointsModelDto;
import com.fenvetro.dxchartpro.configuration.chart.exception.MissingMappingException;
import com.fenvetro.dxchartpro.drawing.base.BaseFibonacciExtensions3PointModel;

public class BaseFibonacciExtensions3PointMapper<P extends BaseFibonacciExtensions3PointModel, Q extends BaseFibonacciExtensions3PointsModelDto> extends BaseFibonacciExtensionsMapper<P, Q> {

	public BaseFibonacciExtensions3PointMapper(ChartSettings chartSettings, Class<P> classP, Class<Q> classQ, int graphicsCount) {
		super(chartSettings, classP, classQ, graphicsCount);
	}

	@Override
	protected P mapDtoToEntityExt(Q dto, P entity) {
		super.mapDtoToEntityExt(dto, entity);
		entity.setExtensionLineStyle(lineStyleMapper.mapDtoToEntity(dto.getExtensionLineStyle()));
		entity.setExtensionLineColor(chartColorMapper.mapDtoToEntity(dto.getExtensionLineColor()));
		entity.setThirdPoint(drawingPointMapper.mapDtoToEntity(dto.getThirdPoint()));
		return entity;
	}

	@Override
	protected Q mapEntityToDtoExt(P entity, Q dto) throws MissingMappingException {
		super.mapEntityToDtoExt(entity, dto);
		dto.setExtensionLineStyle(lineStyleMapper.mapEntityToDto(entity.getExtensionLineStyle()));
		// The color is read through getExtensionLinePureColor rather than getExtensionLineColor,
		// the same way the parent reads the main color through getPureColor.
		dto.setExtensionLineColor(chartColorMapper.mapEntityToDto(entity.getExtensionLinePureColor()));
		dto.setThirdPoint(drawingPointMapper.mapEntityToDto(entity.getThirdPoint()));
		return dto;
	}

}
