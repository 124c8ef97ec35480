/*
 * Adds the two boundary lines of range drawings on top of the two-point-with-background mapping
 * that the parent performs. Each line has an enabled flag, a style and a color.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.BaseRangeModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.TwoPointsWithBackgroundModelMapper;
import com.fenvetro.dxchartpro.drawing.base.BaseRangeModel;

public class BaseRangeMapper<M extends BaseRangeModel, N extends BaseRangeModelDto>
extends TwoPointsWithBackgroundModelMapper<M, N> {

	public BaseRangeMapper(ChartSettings chartSettings) {
		super(chartSettings);
	}

	@Override
	public M mapDtoToEntity(N dto) {
		M model = super.mapDtoToEntity(dto);
		model.setFirstLineEnabled(dto.isFirstLineEnabled());
		// A missing style or color in the DTO leaves whatever the model already holds after the
		// parent's mapping, instead of passing null to the line style and color mappers. The
		// enabled flags are copied in every case.
		if (dto.getFirstLineStyle() != null)
			model.setFirstLineStyle(lineStyleMapper.mapDtoToEntity(dto.getFirstLineStyle()));
		if (dto.getFirstLineColor() != null)
			model.setFirstLineColor(chartColorMapper.mapDtoToEntity(dto.getFirstLineColor()));
		model.setSecondLineEnabled(dto.isSecondLineEnabled());
		if (dto.getSecondLineStyle() != null)
			model.setSecondLineStyle(lineStyleMapper.mapDtoToEntity(dto.getSecondLineStyle()));
		if (dto.getSecondLineColor() != null)
			model.setSecondLineColor(chartColorMapper.mapDtoToEntity(dto.getSecondLineColor()));
		return model;
	}

	@Override
	public N mapEntityToDto(M entity) {
		N dto = super.mapEntityToDto(entity);
		dto.setFirstLineEnabled(entity.isFirstLineEnabled());
		// This direction makes no null checks, so every line style and color of the entity is
		// handed to the mappers as it is.
		dto.setFirstLineStyle(lineStyleMapper.mapEntityToDto(entity.getFirstLineStyle()));
		dto.setFirstLineColor(chartColorMapper.mapEntityToDto(entity.getFirstLineColor()));
		dto.setSecondLineEnabled(entity.isSecondLineEnabled());
		dto.setSecondLineStyle(lineStyleMapper.mapEntityToDto(entity.getSecondLineStyle()));
		dto.setSecondLineColor(chartColorMapper.mapEntityToDto(entity.getSecondLineColor()));
		return dto;
	}

}
