/*
 * Converts chart drawings between their stored DTO form and their live model form by handing each
 * object to a per-shape mapper chosen by the object's exact runtime class. The constructor builds
 * every per-shape mapper with the same ChartSettings and records each one in two lookup tables:
 * one keyed by DTO class and one keyed by model class. Because of that, both map methods are a
 * lookup followed by a delegated call. An object whose class was never registered makes either
 * direction throw MissingMappingException rather than return null. hasMapper answers a separate
 * question, whether any registered model class reports a given drawing mode, by building a
 * throwaway instance of each model class.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ArrowLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.CycleBracketsModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DisjointAngleChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ExtendedLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibExtensionsModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibRaysModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibRetracementModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibTimeExtensionsModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibTimeRatiosModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibTimeSeriesModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibonacciCirclesModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FibonacciSpiralModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.FlatTopBottomChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.GainLossLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.HorizontalRayModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.InscribedOvalModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.OvalModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ParallelLinesModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.PitchforkModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.PriceLevelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RayLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RectangleModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RegressionChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TextNoteModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TimeLevelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TrendLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TriangleModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.DrawingModelDto;
import com.fenvetro.dxchartpro.configuration.chart.exception.MissingMappingException;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.ArrowLineMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.ChannelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.CycleBracketsMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.DisjointAngleChannelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.ExtendedLineMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.FibExtensionsMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.FibRaysMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.FibRetracementMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.FibTimeExtensionsMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.FibTimeRatiosMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.FibTimeSeriesMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.FibonacciCirclesMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.FibonacciSpiralMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.FlatTopBottomChannelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.GainLossLineMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.HorizontalRayMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.InscribedOvalMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.OvalMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.ParallelLinesMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.PitchforkMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.PriceLevelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.RayLineMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.RectangleMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.RegressionChannelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.TextNoteMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.TimeLevelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.TrendLineMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.TriangleMapper;
import com.fenvetro.dxchartpro.configuration.chart.util.Utils;
import com.fenvetro.dxchartpro.drawing.ArrowModel;
import com.fenvetro.dxchartpro.drawing.ChannelModel;
import com.fenvetro.dxchartpro.drawing.CycleBracketsModel;
import com.fenvetro.dxchartpro.drawing.DisjointAngleModel;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.ExtendedLineModel;
import com.fenvetro.dxchartpro.drawing.FibExtensionsModel;
import com.fenvetro.dxchartpro.drawing.FibRaysModel;
import com.fenvetro.dxchartpro.drawing.FibRetracementModel;
import com.fenvetro.dxchartpro.drawing.FibTimeExtensionsModel;
import com.fenvetro.dxchartpro.drawing.FibTimeRatiosModel;
import com.fenvetro.dxchartpro.drawing.FibTimeSeriesModel;
import com.fenvetro.dxchartpro.drawing.FibonacciCirclesModel;
import com.fenvetro.dxchartpro.drawing.FibonacciSpiralModel;
import com.fenvetro.dxchartpro.drawing.FlatTopBottomModel;
import com.fenvetro.dxchartpro.drawing.GainLossLineModel;
import com.fenvetro.dxchartpro.drawing.HorizontalRayModel;
import com.fenvetro.dxchartpro.drawing.InscribedOvalModel;
import com.fenvetro.dxchartpro.drawing.OvalModel;
import com.fenvetro.dxchartpro.drawing.ParallelLinesModel;
import com.fenvetro.dxchartpro.drawing.PitchforkModel;
import com.fenvetro.dxchartpro.drawing.PriceLevelModel;
import com.fenvetro.dxchartpro.drawing.RayModel;
import com.fenvetro.dxchartpro.drawing.RectangleModel;
import com.fenvetro.dxchartpro.drawing.RegressionChannelModel;
import com.fenvetro.dxchartpro.drawing.TextNoteModel;
import com.fenvetro.dxchartpro.drawing.TimeLevelModel;
import com.fenvetro.dxchartpro.drawing.TrendLineModel;
import com.fenvetro.dxchartpro.drawing.TriangleModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Raw ConfigurationMapper is used in the map methods because the stored mappers have wildcard type
 * arguments, and a wildcard-typed mapper would not accept the dto or entity argument without it.
 */
@SuppressWarnings("rawtypes")
public class DrawingModelMapper implements ConfigurationMapper<DrawingModel, DrawingModelDto> {

    /**
     * Keyed by exact DTO class, with one entry per class, so when several registrations share a
     * DTO class the last put replaces the earlier ones.
     */
    private final Map<Class<? extends DrawingModelDto>, ConfigurationMapper<? extends DrawingModel, ? extends DrawingModelDto>> dtoMappers = new HashMap<>();
    /**
     * Keyed by exact model class; mapEntityToDto reads it, and hasMapper walks its keys as the set
     * of known drawing model classes.
     */
    private final Map<Class<? extends DrawingModel>, ConfigurationMapper<? extends DrawingModel, ? extends DrawingModelDto>> entityMappers = new HashMap<>();

    /**
     * Every per-shape mapper receives the same chartSettings instance. Registration order matters
     * only where a DTO class repeats, as with the pitchfork entries at the end.
     */
    public DrawingModelMapper(ChartSettings chartSettings) {
        registerMapper(new PriceLevelMapper(chartSettings), PriceLevelModelDto.class, PriceLevelModel.class);
        registerMapper(new TimeLevelMapper(chartSettings), TimeLevelModelDto.class, TimeLevelModel.class);
        registerMapper(new TrendLineMapper(chartSettings), TrendLineModelDto.class, TrendLineModel.class);
        registerMapper(new ArrowLineMapper(chartSettings), ArrowLineModelDto.class, ArrowModel.class);
        registerMapper(new GainLossLineMapper(chartSettings), GainLossLineModelDto.class, GainLossLineModel.class);
        registerMapper(new ExtendedLineMapper(chartSettings), ExtendedLineModelDto.class, ExtendedLineModel.class);
        registerMapper(new RayLineMapper(chartSettings), RayLineModelDto.class, RayModel.class);
        registerMapper(new HorizontalRayMapper(chartSettings), HorizontalRayModelDto.class, HorizontalRayModel.class);
        registerMapper(new ChannelMapper(chartSettings), ChannelModelDto.class, ChannelModel.class);
        registerMapper(new FlatTopBottomChannelMapper(chartSettings), FlatTopBottomChannelModelDto.class, FlatTopBottomModel.class);
        registerMapper(new DisjointAngleChannelMapper(chartSettings), DisjointAngleChannelModelDto.class, DisjointAngleModel.class);
        registerMapper(new OvalMapper(chartSettings), OvalModelDto.class, OvalModel.class);
        registerMapper(new InscribedOvalMapper(chartSettings), InscribedOvalModelDto.class, InscribedOvalModel.class);
        registerMapper(new TextNoteMapper(chartSettings), TextNoteModelDto.class, TextNoteModel.class);
        registerMapper(new FibonacciCirclesMapper(chartSettings), FibonacciCirclesModelDto.class, FibonacciCirclesModel.class);
        registerMapper(new FibonacciSpiralMapper(chartSettings), FibonacciSpiralModelDto.class, FibonacciSpiralModel.class);
        registerMapper(new FibRetracementMapper(chartSettings), FibRetracementModelDto.class, FibRetracementModel.class);
        registerMapper(new FibRaysMapper(chartSettings), FibRaysModelDto.class, FibRaysModel.class);
        registerMapper(new CycleBracketsMapper(chartSettings), CycleBracketsModelDto.class, CycleBracketsModel.class);
        registerMapper(new RectangleMapper(chartSettings), RectangleModelDto.class, RectangleModel.class);
        registerMapper(new TriangleMapper(chartSettings), TriangleModelDto.class, TriangleModel.class);
        registerMapper(new RegressionChannelMapper(chartSettings), RegressionChannelModelDto.class, RegressionChannelModel.class);
        registerMapper(new ParallelLinesMapper(chartSettings), ParallelLinesModelDto.class, ParallelLinesModel.class);
        registerMapper(new FibExtensionsMapper(chartSettings), FibExtensionsModelDto.class, FibExtensionsModel.class);
        registerMapper(new FibTimeRatiosMapper(chartSettings), FibTimeRatiosModelDto.class, FibTimeRatiosModel.class);
        registerMapper(new FibTimeExtensionsMapper(chartSettings), FibTimeExtensionsModelDto.class, FibTimeExtensionsModel.class);
        registerMapper(new FibTimeSeriesMapper(chartSettings), FibTimeSeriesModelDto.class, FibTimeSeriesModel.class);
        // The three pitchfork variants share PitchforkModelDto, and each call creates its own
        // PitchforkMapper. As a result, entityMappers gets one entry per variant, while dtoMappers
        // keeps only the mapper from the last of these three calls for that DTO class.
        registerMapper(new PitchforkMapper(chartSettings), PitchforkModelDto.class, PitchforkModel.PitchforkOriginalModel.class);
        registerMapper(new PitchforkMapper(chartSettings), PitchforkModelDto.class, PitchforkModel.PitchforkSchiffModel.class);
        registerMapper(new PitchforkMapper(chartSettings), PitchforkModelDto.class, PitchforkModel.PitchforkModifiedSchiffModel.class);
    }

    @Override
    public DrawingModel mapDtoToEntity(DrawingModelDto dto) throws MissingMappingException {
        // getClass() gives the exact runtime class, so an instance of a subclass of a registered
        // DTO finds no mapper. A null dto throws NullPointerException here instead of
        // MissingMappingException.
        ConfigurationMapper mapper = dtoMappers.get(dto.getClass());
        if (mapper == null) {
            throw new MissingMappingException(Utils.buildExceptionMessage(dto));
        }
        // The raw call matches types because registerMapper only pairs a DTO class with a mapper
        // declared for that same DTO class.
        return (DrawingModel) mapper.mapDtoToEntity(dto);
    }

    @Override
    public DrawingModelDto mapEntityToDto(DrawingModel entity) throws MissingMappingException {
        // The same exact-class lookup runs in the reverse direction, so each pitchfork variant
        // resolves to the PitchforkMapper registered alongside it; a null entity fails on
        // getClass().
        ConfigurationMapper mapper = entityMappers.get(entity.getClass());

        if (mapper == null) {
            throw new MissingMappingException(Utils.buildExceptionMessage(entity));
        }
        // The cast is needed because the raw mapper call returns Object.
        return (DrawingModelDto) mapper.mapEntityToDto(entity);
    }

    /*
    Checks whether any registered drawing model type produces the given drawing mode.
    Each registered model class is instantiated to read its type; classes that cannot be built are skipped.
     */
    public boolean hasMapper(DrawingMode mode, ChartSettings chartSettings) {
        // HashMap iteration order is unspecified, which changes only how many classes are
        // instantiated before a match, not the boolean result.
        for (Map.Entry<?, ?> entry : entityMappers.entrySet()) {
            // The entry is read through wildcard types, so the key is cast back to the class type
            // it was stored under.
            Class<? extends DrawingModel> modelClass = (Class<? extends DrawingModel>) entry.getKey();
            try {
                // A new model is built for each class on every call. The class needs a public
                // constructor taking exactly one ChartSettings, since getConstructor only finds
                // public constructors.
                DrawingModel model = modelClass.getConstructor(ChartSettings.class).newInstance(chartSettings);
                // The comparison is exact and case-sensitive: a mode whose constant is named X
                // matches only a model whose type string is exactly "X".
                if (mode.name().equals(model.getType().getType())) {
                    return true;
                }
            } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
                // A class that cannot be built counts as not matching, including when its
                // constructor throws, which reflection reports as InvocationTargetException.
                continue;
            }
        }
        // Reached when no class was registered, none could be built, or no built model reports the
        // mode.
        return false;
    }

    /**
     * The type parameters tie the DTO class key to the mapper's DTO type and require the entity
     * class to be a subtype of the mapper's model type, which keeps the raw calls in the map
     * methods type-correct.
     */
    private <P extends DrawingModelDto, Q extends DrawingModel> void registerMapper(ConfigurationMapper<Q, P> mapper,
                                                                                          Class<P> dtoClass,
                                                                                          Class<? extends Q> entityClass) {
        dtoMappers.put(dtoClass, mapper);
        entityMappers.put(entityClass, mapper);
    }
}
