/*
 * Converts regression channel drawings between model and DTO in both directions, for subclasses
 * that fix the model and DTO types. The constructor reads those types from the subclass's generic
 * superclass. Each map call loads the class by name, creates it with a public no-argument
 * constructor, and copies the points, line style, background, color, price type, mode and height.
 * Any failure during creation or copying is rethrown as a RuntimeException.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RegressionChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.DrawingPointMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.HighlighterMapper;
import com.fenvetro.dxchartpro.drawing.DrawingPriceType;
import com.fenvetro.dxchartpro.drawing.DrawingRegressionMode;
import com.fenvetro.dxchartpro.drawing.RegressionChannelModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class BaseRegressionMapper<M extends RegressionChannelModel, N extends RegressionChannelModelDto> extends BaseDrawingMapper implements ConfigurationMapper<M, N> {

	/**
	 * Static, so one highlighter mapper and one point mapper are shared by every regression mapper
	 * instance.
	 */
	private static final HighlighterMapper HIGHLIGHTER_MAPPER = new HighlighterMapper();
	private static final DrawingPointMapper DRAWING_POINT_MAPPER = new DrawingPointMapper();

	// model and DTO classes taken from the generic arguments of the concrete subclass
	private final Type[] typeArguments;

	public BaseRegressionMapper(ChartSettings chartSettings) {
		super(chartSettings);
		// getClass() returns the runtime subclass, so its direct superclass must be parameterized.
		// typeArguments[0] then names the model type and typeArguments[1] the DTO type, in
		// declaration order.
		Type superClass = getClass().getGenericSuperclass();
		typeArguments = ((ParameterizedType) superClass).getActualTypeArguments();
	}

	@SuppressWarnings("unchecked")
	@Override
	public M mapDtoToEntity(N model) {
		try {
			Constructor<?> constructor = Class.forName(typeArguments[0].getTypeName()).getConstructor();
			M regressionChannelModel = (M) constructor.newInstance();
			// The model is built without arguments, so the chart settings are supplied by setter
			// before any other field is set.
			regressionChannelModel.setChartSettings(chartSettings);
			regressionChannelModel.setFirstPoint(DRAWING_POINT_MAPPER.mapDtoToEntity(model.getFirstPoint()));
			regressionChannelModel.setSecondPoint(DRAWING_POINT_MAPPER.mapDtoToEntity(model.getSecondPoint()));
			regressionChannelModel.setLineStyle(lineStyleMapper.mapDtoToEntity(model.getLineStyleDto()));
			regressionChannelModel.setBackground(HIGHLIGHTER_MAPPER.mapDtoToEntity(model.getHighlighter()));
			regressionChannelModel.setColor(chartColorMapper.mapDtoToEntity(model.getColor()));
			// Price and mode travel as enum constant names. mapEntityToDto writes name() of the
			// wrapped value, which valueOf reads back here.
			regressionChannelModel.setPrice(DrawingPriceType.valueOf(model.getPrice()));
			regressionChannelModel.setMode(DrawingRegressionMode.valueOf(model.getMode()));
			// Height is read from the DTO, and mapEntityToDto writes it back, so the height
			// survives an entity-to-DTO-to-entity round trip.
			regressionChannelModel.setHeight(model.getHeight());
			return regressionChannelModel;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public N mapEntityToDto(M model) {
		try {
			Constructor<?> constructor = Class.forName(typeArguments[1].getTypeName()).getConstructor();
			N regressionModelDto = (N) constructor.newInstance();
			// No chart settings are copied to the DTO; only the fields below are.
			regressionModelDto.setColor(chartColorMapper.mapEntityToDto(model.getPureColor()));
			regressionModelDto.setLineStyleDto(lineStyleMapper.mapEntityToDto(model.getLineStyle()));
			regressionModelDto.setFirstPoint(DRAWING_POINT_MAPPER.mapEntityToDto(model.getFirstPoint()));
			regressionModelDto.setSecondPoint(DRAWING_POINT_MAPPER.mapEntityToDto(model.getSecondPoint()));
			regressionModelDto.setHighlighter(HIGHLIGHTER_MAPPER.mapEntityToDto(model.getBackground()));
			regressionModelDto.setMode(model.getMode().getValue().name());
			regressionModelDto.setPrice(model.getPrice().getValue().name());
			regressionModelDto.setHeight(model.getHeight());
			return regressionModelDto;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
