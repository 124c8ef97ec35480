/*
 * Converts Fibonacci extension drawings between the chart model and its DTO, in both directions.
 * The public map methods build an empty target by reflection from the class objects given at
 * construction. They then hand that target to the protected Ext methods, which copy every field
 * and which subclasses override to add more. Of the helper mappers created here, only the segment
 * mapper takes the chart settings and graphics count passed in.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.BaseFibonacciExtensionsModelDto;
import com.fenvetro.dxchartpro.configuration.chart.exception.MissingMappingException;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.DrawingPointMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.HighlighterMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.SegmentMapper;
import com.fenvetro.dxchartpro.drawing.SegmentList;
import com.fenvetro.dxchartpro.drawing.base.BaseFibonacciExtensionsModel;
import com.fenvetro.dxchartpro.drawing.common.Orientation;
import com.fenvetro.dxchartpro.drawing.settings.LabelPosition;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class BaseFibonacciExtensionsMapper<P extends BaseFibonacciExtensionsModel, Q extends BaseFibonacciExtensionsModelDto> extends BaseDrawingMapper implements ConfigurationMapper<P, Q> {

	private final Class<P> classP;
	private final Class<Q> classQ;
	private final HighlighterMapper highlighterMapper = new HighlighterMapper();
	/**
	 * Protected so the three-point subclass can map its third point with the same mapper.
	 */
	protected final DrawingPointMapper drawingPointMapper = new DrawingPointMapper();
	private final SegmentMapper segmentMapper;

	public BaseFibonacciExtensionsMapper(ChartSettings chartSettings, Class<P> classP, Class<Q> classQ, int graphicsCount) {
		super(chartSettings);
		segmentMapper = new SegmentMapper(chartSettings, graphicsCount);
		this.classP = classP;
		this.classQ = classQ;
	}

	@SuppressWarnings("unchecked")
	@Override
	public P mapDtoToEntity(Q dto) throws MissingMappingException {
		try {
			// P must have a public constructor taking ChartSettings. If it lacks one, or that
			// constructor throws, the error surfaces as MissingMappingException instead of a
			// reflection exception.
			Constructor<?> constr = classP.getConstructor(ChartSettings.class);
			return mapDtoToEntityExt(dto, (P)constr.newInstance(chartSettings));
		} catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			throw new MissingMappingException("Error creating entity instance.", e);
		}
	}

	protected P mapDtoToEntityExt(Q dto, P entity) {
		entity.setBackground(highlighterMapper.mapDtoToEntity(dto.getBackground()));
		entity.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
		entity.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
		entity.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
		entity.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));
		// Enum valueOf needs the exact constant name. mapEntityToDtoExt writes name(), so a round
		// trip matches, while a null or unknown string throws an unchecked exception that is not
		// wrapped here.
		entity.setPercentLabel(LabelPosition.valueOf(dto.getPercentLabel()));
		entity.setDataLabel(LabelPosition.valueOf(dto.getDataLabel()));
		// The segment DTOs are turned into models by the segment mapper and then wrapped in a new
		// SegmentList.
		entity.setSegments(new SegmentList(segmentMapper.buildSegmentModelList(dto.getSegments())));
		entity.setSegmentsOrientation(Orientation.valueOf(dto.getSegmentsOrientation()));
		entity.setStartExtension(dto.isStartExtension());
		entity.setEndExtension(dto.isEndExtension());
		return entity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Q mapEntityToDto(P entity) throws MissingMappingException {
		try {
			// Q needs a public no-argument constructor, and the entity is not read until the DTO
			// exists.
			Constructor<?> constr = classQ.getConstructor();
			return mapEntityToDtoExt(entity, (Q)constr.newInstance());
		} catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			throw new MissingMappingException("Error creating DTO instance.", e);
		}
	}

	protected Q mapEntityToDtoExt(P entity, Q dto) throws MissingMappingException {
		dto.setBackground(highlighterMapper.mapEntityToDto(entity.getBackground()));
		dto.setLineStyleDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
		dto.setColor(chartColorMapper.mapEntityToDto(entity.getPureColor()));
		dto.setFirstPoint(drawingPointMapper.mapEntityToDto(entity.getFirstPoint()));
		dto.setSecondPoint(drawingPointMapper.mapEntityToDto(entity.getSecondPoint()));
		// Labels are stored as the name of the wrapped LabelPosition value, which is the form
		// valueOf expects on the way back.
		dto.setPercentLabel(entity.getPercentLabel().getValue().name());
		dto.setDataLabel(entity.getDataLabel().getValue().name());
		dto.setSegments(segmentMapper.buildSegmentDtoList(entity.getSegments()));
		dto.setSegmentsOrientation(entity.getSegmentsOrientation().name());
		dto.setStartExtension(entity.isStartExtension());
		dto.setEndExtension(entity.isEndExtension());
		return dto;
	}

}
