/*
 * Converts between two-point line drawing models and their DTOs, copying color, line style and the
 * first and second points. The constructor reads the concrete model and DTO classes from the
 * subclass's generic superclass. Each mapping call then creates a fresh instance through that
 * class's public no-argument constructor. Subclasses add their own fields by calling super first
 * and then setting more on the result.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.base;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointsModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.DrawingPointMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsLineModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TwoPointsModelMapper<M extends BaseTwoPointsLineModel, N extends TwoPointsModelDto>
        extends BaseDrawingMapper implements ConfigurationMapper<M, N> {

    private final DrawingPointMapper drawingPointMapper = new DrawingPointMapper();
    private final Type[] typeArguments;

    public TwoPointsModelMapper(ChartSettings chartSettings) {
        super(chartSettings);

        // Reads the type arguments declared on the runtime class's direct superclass; for
        // ArrowLineMapper this yields ArrowModel, then ArrowLineModelDto. The cast needs that
        // superclass to be parameterized with concrete classes.
        typeArguments = ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments();
    }

    @Override
    public M mapDtoToEntity(N dto) {
        try {
            // Index 0 is the model class. A missing public no-argument constructor surfaces as the
            // wrapped exception below.
            M model = (M) Class.forName(typeArguments[0].getTypeName()).getConstructor().newInstance();
            model.setChartSettings(chartSettings);

            model.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
            model.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
            model.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
            model.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));

            return model;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public N mapEntityToDto(M entity) {
        try {
            // Index 1 is the DTO class; no chart settings are copied onto the DTO side.
            N dto = (N) Class.forName(typeArguments[1].getTypeName()).getConstructor().newInstance();

            dto.setColor(chartColorMapper.mapEntityToDto(entity.getPureColor()));
            dto.setLineStyleDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
            dto.setFirstPoint(drawingPointMapper.mapEntityToDto(entity.getFirstPoint()));
            dto.setSecondPoint(drawingPointMapper.mapEntityToDto(entity.getSecondPoint()));

            return dto;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
