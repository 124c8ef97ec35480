/*
 * Converts Fibonacci extension drawing models to and from their DTOs. Each public method creates
 * the target object by reflection from a class given to the constructor. It then passes that
 * object to a protected Ext method that copies every field. Subclasses override the Ext methods,
 * call super, and add their own fields. Line style, color and chart settings come from the
 * inherited BaseDrawingMapper, while the highlighter, point and segment mappers belong to this
 * instance. Enum fields are written to the DTO as constant names and read back with valueOf.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.base;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.BaseFibonacciExtensionsModelDto;
import com.fenvetro.dxchartpro.configuration.chart.exception.MissingMappingException;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.DrawingPointMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.HighlighterMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.SegmentMapper;
import com.fenvetro.dxchartpro.drawing.BaseFibonacciExtensionsModel;
import com.fenvetro.dxchartpro.drawing.SegmentList;
import com.fenvetro.dxchartpro.drawing.common.Orientation;
import com.fenvetro.dxchartpro.drawing.settings.LabelPosition;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class BaseFibonacciExtensionsMapper<P extends BaseFibonacciExtensionsModel, Q extends BaseFibonacciExtensionsModelDto>
    extends BaseDrawingMapper
    implements ConfigurationMapper<P, Q> {

    /**
     * classP needs a public constructor taking ChartSettings, and classQ needs a public
     * no-argument constructor. Otherwise getConstructor throws NoSuchMethodException, which is
     * reported as MissingMappingException.
     */
    private final Class<P> classP;
    private final Class<Q> classQ;

    private final HighlighterMapper highlighterMapper = new HighlighterMapper();
    protected final DrawingPointMapper drawingPointMapper = new DrawingPointMapper();
    private final SegmentMapper segmentMapper;

    public BaseFibonacciExtensionsMapper(ChartSettings chartSettings, Class<P> classP, Class<Q> classQ,
                                         int segmentsCount) {
        super(chartSettings);
        // The segment mapper is fixed to the segmentsCount given at construction, and both
        // directions of segment mapping use it.
        this.segmentMapper = new SegmentMapper(chartSettings, segmentsCount);
        this.classP = classP;
        this.classQ = classQ;
    }

    @Override
    public P mapDtoToEntity(Q dto) throws MissingMappingException {
        try {
            Constructor<?> constr = classP.getConstructor(ChartSettings.class);
            // The cast is unchecked. It holds because the constructor was looked up on classP
            // itself.
            return mapDtoToEntityExt(dto, (P) constr.newInstance(chartSettings));
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            // Only reflection failures are wrapped here. Exceptions thrown while copying fields in
            // mapDtoToEntityExt are not caught and reach the caller unchanged.
            throw new MissingMappingException("Error creating entity instance.", e);
        }
    }

    protected P mapDtoToEntityExt(Q dto, P entity) {
        entity.setBackground(highlighterMapper.mapDtoToEntity(dto.getBackground()));
        entity.setLineStyle(lineStyleMapper.mapDtoToEntity(dto.getLineStyleDto()));
        entity.setColor(chartColorMapper.mapDtoToEntity(dto.getColor()));
        entity.setFirstPoint(drawingPointMapper.mapDtoToEntity(dto.getFirstPoint()));
        entity.setSecondPoint(drawingPointMapper.mapDtoToEntity(dto.getSecondPoint()));
        // valueOf needs the exact constant name. An unknown name throws IllegalArgumentException
        // and a null throws NullPointerException, and neither is caught in this class.
        entity.setPercentLabel(LabelPosition.valueOf(dto.getPercentLabel()));
        entity.setDataLabel(LabelPosition.valueOf(dto.getDataLabel()));
        // The segment models are wrapped in a new SegmentList rather than set as a bare list.
        entity.setSegments(new SegmentList(segmentMapper.buildSegmentModelList(dto.getSegments())));
        entity.setSegmentsOrientation(Orientation.valueOf(dto.getSegmentsOrientation()));
        entity.setStartExtension(dto.isStartExtension());
        entity.setEndExtension(dto.isEndExtension());
        return entity;
    }

    @Override
    public Q mapEntityToDto(P entity) throws MissingMappingException {
        try {
            Constructor<?> constr = classQ.getConstructor();
            return mapEntityToDtoExt(entity, (Q) constr.newInstance());
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            throw new MissingMappingException("Error creating DTO instance.", e);
        }
    }

    protected Q mapEntityToDtoExt(P entity, Q dto) throws MissingMappingException {
        dto.setBackground(highlighterMapper.mapEntityToDto(entity.getBackground()));
        dto.setLineStyleDto(lineStyleMapper.mapEntityToDto(entity.getLineStyle()));
        dto.setColor(chartColorMapper.mapEntityToDto(entity.getColor()));
        dto.setFirstPoint(drawingPointMapper.mapEntityToDto(entity.getFirstPoint()));
        dto.setSecondPoint(drawingPointMapper.mapEntityToDto(entity.getSecondPoint()));
        // Label positions are stored as the name() of the wrapped enum value. That is the form
        // valueOf expects when the DTO is loaded again, so the two directions round-trip.
        dto.setPercentLabel(entity.getPercentLabel().getValue().name());
        dto.setDataLabel(entity.getDataLabel().getValue().name());
        dto.setSegments(segmentMapper.buildSegmentDtoList(entity.getSegments()));
        // Orientation is stored by constant name, matching the Orientation.valueOf call used when
        // loading.
        dto.setSegmentsOrientation(entity.getSegmentsOrientation().name());
        dto.setStartExtension(entity.isStartExtension());
        dto.setEndExtension(entity.isEndExtension());
        return dto;
    }
}
