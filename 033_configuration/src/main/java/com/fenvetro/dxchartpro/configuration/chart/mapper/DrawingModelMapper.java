/*
 * Converts drawing objects between their DrawingModelDto form and their DrawingModel form. It
 * picks one of seventeen type-specific mappers from the object's runtime class and hands the
 * object to it. All seventeen mappers are built once in the constructor from the same
 * ChartSettings and kept in fields, so every call on one instance reuses them. Both directions
 * walk a fixed chain of instanceof tests in the same order, return the first match's result, and
 * throw MissingMappingException when nothing matches. Adding a drawing kind therefore takes a
 * field, a constructor line and a branch in each method.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ArrowLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DisjointAngleChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ExtendedLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibRaysModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibRetracementModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibonacciCirclesModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FlatTopBottomChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.HorizontalRayModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.InscribedOvalModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.OvalModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.PitchforkModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.PriceLevelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RayLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TextNoteModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TimeLevelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TrendLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.DrawingModelDto;
import com.fenvetro.dxchartpro.configuration.chart.exception.MissingMappingException;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.ArrowLineMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.ChannelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.DisjointAngleChannelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.ExtendedLineMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.FibRaysMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.FibRetracementMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.FibonacciCirclesMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.FlatTopBottomChannelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.HorizontalRayMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.InscribedOvalMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.OvalMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.PitchforkMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.PriceLevelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.RayLineMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.TextNoteMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.TimeLevelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.TrendLineMapper;
import com.fenvetro.dxchartpro.configuration.chart.util.Utils;
import com.fenvetro.dxchartpro.drawing.ArrowModel;
import com.fenvetro.dxchartpro.drawing.ChannelModel;
import com.fenvetro.dxchartpro.drawing.DisjointAngleModel;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.ExtendedLineModel;
import com.fenvetro.dxchartpro.drawing.FibRaysModel;
import com.fenvetro.dxchartpro.drawing.FibRetracementModel;
import com.fenvetro.dxchartpro.drawing.FibonacciCirclesModel;
import com.fenvetro.dxchartpro.drawing.FlatTopBottomModel;
import com.fenvetro.dxchartpro.drawing.HorizontalRayModel;
import com.fenvetro.dxchartpro.drawing.InscribedOvalModel;
import com.fenvetro.dxchartpro.drawing.OvalModel;
import com.fenvetro.dxchartpro.drawing.PitchforkModel;
import com.fenvetro.dxchartpro.drawing.PriceLevelModel;
import com.fenvetro.dxchartpro.drawing.RayModel;
import com.fenvetro.dxchartpro.drawing.TextNoteModel;
import com.fenvetro.dxchartpro.drawing.TimeLevelModel;
import com.fenvetro.dxchartpro.drawing.TrendLineModel;

/**
 * Exposes the drawing base types through the ConfigurationMapper contract, so callers holding a
 * DrawingModelDto or DrawingModel need not know the concrete kind; the concrete class alone
 * selects the delegate.
 */
public class DrawingModelMapper implements ConfigurationMapper<DrawingModel, DrawingModelDto> {
    /**
     * One delegate per drawing kind; each is assigned only in the constructor here and then read
     * by both mapping methods, which use the same field for a given kind in either direction.
     */
    private PriceLevelMapper priceLevelMapper;
    private TimeLevelMapper timeLevelMapper;
    private TrendLineMapper trendLineMapper;
    private ArrowLineMapper arrowLineMapper;
    private ExtendedLineMapper extendedLineMapper;
    private RayLineMapper rayLineMapper;
    private HorizontalRayMapper horizontalRayMapper;
    private ChannelMapper channelMapper;
    private FlatTopBottomChannelMapper flatTopBottomChannelMapper;
    private DisjointAngleChannelMapper disjointAngleChannelMapper;
    private OvalMapper ovalMapper;
    private InscribedOvalMapper inscribedOvalMapper;
    private TextNoteMapper textNoteMapper;
    private PitchforkMapper pitchforkMapper;
    private FibonacciCirclesMapper fibonacciCirclesMapper;
    private FibRetracementMapper fibRetracementMapper;
    private FibRaysMapper fibRaysMapper;

    /**
     * Passes the one ChartSettings instance to every delegate, so all drawing kinds converted
     * through this object see the same settings; no field is filled lazily, so the mapper is
     * complete once construction returns.
     */
    public DrawingModelMapper(ChartSettings chartSettings) {
        priceLevelMapper = new PriceLevelMapper(chartSettings);
        timeLevelMapper = new TimeLevelMapper(chartSettings);
        trendLineMapper = new TrendLineMapper(chartSettings);
        arrowLineMapper = new ArrowLineMapper(chartSettings);
        extendedLineMapper = new ExtendedLineMapper(chartSettings);
        rayLineMapper = new RayLineMapper(chartSettings);
        horizontalRayMapper = new HorizontalRayMapper(chartSettings);
        channelMapper = new ChannelMapper(chartSettings);
        flatTopBottomChannelMapper = new FlatTopBottomChannelMapper(chartSettings);
        disjointAngleChannelMapper = new DisjointAngleChannelMapper(chartSettings);
        ovalMapper = new OvalMapper(chartSettings);
        inscribedOvalMapper = new InscribedOvalMapper(chartSettings);
        textNoteMapper = new TextNoteMapper(chartSettings);
        pitchforkMapper = new PitchforkMapper(chartSettings);
        fibonacciCirclesMapper = new FibonacciCirclesMapper(chartSettings);
        fibRetracementMapper = new FibRetracementMapper(chartSettings);
        fibRaysMapper = new FibRaysMapper(chartSettings);
    }

    /**
     * Tests dto against each DTO class in turn and returns what the matching delegate produces,
     * unchanged. Because instanceof also accepts subclasses, the first listed type that dto
     * extends wins, so a DTO class that inherits from one already in the chain has to be placed
     * above it. A null dto fails every test and lands in the final branch.
     */
    @Override
    public DrawingModel mapDtoToEntity(DrawingModelDto dto) throws MissingMappingException {
        // For example, a PriceLevelModelDto passes this first test, is cast and given to
        // priceLevelMapper, and no later test runs; the cast cannot fail because it only follows a
        // matching instanceof.
        if (dto instanceof PriceLevelModelDto) {
            return priceLevelMapper.mapDtoToEntity((PriceLevelModelDto) dto);
        } else if (dto instanceof TimeLevelModelDto) {
            return timeLevelMapper.mapDtoToEntity((TimeLevelModelDto) dto);
        } else if (dto instanceof TrendLineModelDto) {
            return trendLineMapper.mapDtoToEntity((TrendLineModelDto) dto);
        } else if (dto instanceof ArrowLineModelDto) {
            return arrowLineMapper.mapDtoToEntity((ArrowLineModelDto) dto);
        } else if (dto instanceof ExtendedLineModelDto) {
            return extendedLineMapper.mapDtoToEntity((ExtendedLineModelDto) dto);
        } else if (dto instanceof RayLineModelDto) {
            return rayLineMapper.mapDtoToEntity((RayLineModelDto) dto);
        } else if (dto instanceof HorizontalRayModelDto) {
            return horizontalRayMapper.mapDtoToEntity((HorizontalRayModelDto) dto);
        } else if (dto instanceof ChannelModelDto) {
            return channelMapper.mapDtoToEntity((ChannelModelDto) dto);
        } else if (dto instanceof FlatTopBottomChannelModelDto) {
            return flatTopBottomChannelMapper.mapDtoToEntity((FlatTopBottomChannelModelDto) dto);
        } else if (dto instanceof DisjointAngleChannelModelDto) {
            return disjointAngleChannelMapper.mapDtoToEntity((DisjointAngleChannelModelDto) dto);
        } else if (dto instanceof OvalModelDto) {
            return ovalMapper.mapDtoToEntity((OvalModelDto) dto);
        } else if (dto instanceof InscribedOvalModelDto) {
            return inscribedOvalMapper.mapDtoToEntity((InscribedOvalModelDto) dto);
        } else if (dto instanceof TextNoteModelDto) {
            return textNoteMapper.mapDtoToEntity((TextNoteModelDto) dto);
        } else if (dto instanceof PitchforkModelDto) {
            return pitchforkMapper.mapDtoToEntity((PitchforkModelDto) dto);
        } else if (dto instanceof FibonacciCirclesModelDto) {
            return fibonacciCirclesMapper.mapDtoToEntity((FibonacciCirclesModelDto) dto);
        } else if (dto instanceof FibRetracementModelDto) {
            return fibRetracementMapper.mapDtoToEntity((FibRetracementModelDto) dto);
        } else if (dto instanceof FibRaysModelDto) {
            return fibRaysMapper.mapDtoToEntity((FibRaysModelDto) dto);
        } else {
            throw new MissingMappingException(Utils.buildExceptionMessage(dto));
        }
    }

    /**
     * Mirrors mapDtoToEntity over the entity classes, in the same order and with the same delegate
     * for each kind, so a drawing read in and written back goes through one mapper both ways. The
     * rule about listing subclasses before their parents holds here too, and a null entity
     * likewise reaches the final branch.
     */
    @Override
    public DrawingModelDto mapEntityToDto(DrawingModel entity) throws MissingMappingException {
        if (entity instanceof PriceLevelModel) {
            return priceLevelMapper.mapEntityToDto((PriceLevelModel) entity);
        } else if (entity instanceof TimeLevelModel) {
            return timeLevelMapper.mapEntityToDto((TimeLevelModel) entity);
        } else if (entity instanceof TrendLineModel) {
            return trendLineMapper.mapEntityToDto((TrendLineModel) entity);
        } else if (entity instanceof ArrowModel) {
            return arrowLineMapper.mapEntityToDto((ArrowModel) entity);
        } else if (entity instanceof ExtendedLineModel) {
            return extendedLineMapper.mapEntityToDto((ExtendedLineModel) entity);
        } else if (entity instanceof RayModel) {
            return rayLineMapper.mapEntityToDto((RayModel) entity);
        } else if (entity instanceof HorizontalRayModel) {
            return horizontalRayMapper.mapEntityToDto((HorizontalRayModel) entity);
        } else if (entity instanceof ChannelModel) {
            return channelMapper.mapEntityToDto((ChannelModel) entity);
        } else if (entity instanceof FlatTopBottomModel) {
            return flatTopBottomChannelMapper.mapEntityToDto((FlatTopBottomModel) entity);
        } else if (entity instanceof DisjointAngleModel) {
            return disjointAngleChannelMapper.mapEntityToDto((DisjointAngleModel) entity);
        } else if (entity instanceof OvalModel) {
            return ovalMapper.mapEntityToDto((OvalModel) entity);
        } else if (entity instanceof InscribedOvalModel) {
            return inscribedOvalMapper.mapEntityToDto((InscribedOvalModel) entity);
        } else if (entity instanceof TextNoteModel) {
            return textNoteMapper.mapEntityToDto((TextNoteModel) entity);
        } else if (entity instanceof PitchforkModel) {
            return pitchforkMapper.mapEntityToDto((PitchforkModel) entity);
        } else if (entity instanceof FibonacciCirclesModel) {
            return fibonacciCirclesMapper.mapEntityToDto((FibonacciCirclesModel) entity);
        } else if (entity instanceof FibRetracementModel) {
            return fibRetracementMapper.mapEntityToDto((FibRetracementModel) entity);
        } else if (entity instanceof FibRaysModel) {
            return fibRaysMapper.mapEntityToDto((FibRaysModel) entity);
        } else {
            throw new MissingMappingException(Utils.buildExceptionMessage(entity));
        }
    }
}
