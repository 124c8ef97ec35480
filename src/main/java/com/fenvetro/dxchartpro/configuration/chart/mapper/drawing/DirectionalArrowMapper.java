/*
 * Abstract base for single-point arrow drawings that maps line style, one anchor point and color
 * between model and DTO. As in the two-point base, the constructor reads the concrete model and
 * DTO classes from the subclass's generic superclass. Each mapping call then creates a fresh
 * instance of the right class through its public no-argument constructor.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DirectionalArrowModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base.BaseDrawingMapper;
import com.fenvetro.dxchartpro.drawing.DirectionalArrowModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class DirectionalArrowMapper<M extends DirectionalArrowModel, D extends DirectionalArrowModelDto>
    extends BaseDrawingMapper implements ConfigurationMapper<M, D> {

    private static final DrawingPointMapper DRAWING_POINT_MAPPER = new DrawingPointMapper();
    private final Type[] typeArguments;

    protected DirectionalArrowMapper(ChartSettings chartSettings) {
        super(chartSettings);
        // For DownArrowMapper this gives DownArrowModel at index 0 and DownArrowModelDto at index
        // 1.
        typeArguments = ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments();
    }

    @Override
    public M mapDtoToEntity(D dto) {
        try {
            @SuppressWarnings("unchecked")
            M model = (M) Class.forName(typeArguments[0].getTypeName()).getConstructor().newInstance();
            model.setChartSettings(chartSettings);

            model.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
            // A single point replaces the first and second points used by the line mappers.
            model.setPoint(DRAWING_POINT_MAPPER.mapDtoToEntity(dto.getPoint()));
            model.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));

            return model;
        } catch (Exception e) {
            // Reflection failures and any runtime exception from the sub-mappers come back as an
            // unchecked exception wrapping the cause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public D mapEntityToDto(M entity) {
        try {
            @SuppressWarnings("unchecked")
            D dto = (D) Class.forName(typeArguments[1].getTypeName()).getConstructor().newInstance();

            dto.setLineStyleDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
            dto.setPoint(DRAWING_POINT_MAPPER.mapEntityToDto(entity.getPoint()));
            // Unlike the two-point base, color is read with getColor here.
            dto.setColor(chartColorMapper.mapEntityToDto(entity.getColor()));

            return dto;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
