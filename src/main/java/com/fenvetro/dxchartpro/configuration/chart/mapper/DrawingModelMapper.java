/*
 * Converts chart drawing objects between their runtime models and their DTO form by handing each
 * object to a per-type mapper chosen by its exact runtime class. The constructor builds two lookup
 * maps through a single registration helper, one keyed by DTO class and one by model class, and
 * nothing changes them afterwards. Both conversion methods only look up and delegate, and they
 * throw MissingMappingException when a class has no entry. A separate query builds a throwaway
 * instance of each registered model class to learn whether any of them reports a given drawing
 * mode.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ArcModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ArrowLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.ChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.CurveModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.CycleBracketsModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DatePriceRangeModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DateRangeModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DisjointAngleChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DownArrowModelDto;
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
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.PriceLabelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.PriceLevelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.PriceRangeModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RangeVolumeProfileModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RayLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RectangleModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RegressionChannelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.RegressionTrendModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TextNoteModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TimeLevelModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TrendLineModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.TriangleModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.UpArrowModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.DrawingModelDto;
import com.fenvetro.dxchartpro.configuration.chart.exception.MissingMappingException;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.ArcModelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.ArrowLineMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.ChannelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.CurveModelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.CycleBracketsMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.DatePriceRangeMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.DateRangeMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.DisjointAngleChannelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.DownArrowMapper;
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
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.OvalModelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.ParallelLinesMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.PitchforkMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.PriceLabelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.PriceLevelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.PriceRangeMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.RangeVolumeProfileMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.RayLineMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.RectangleMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.RegressionChannelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.RegressionTrendMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.TextNoteMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.TimeLevelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.TrendLineMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.TriangleModelMapper;
import com.fenvetro.dxchartpro.configuration.chart.mapper.drawing.UpArrowMapper;
import com.fenvetro.dxchartpro.configuration.chart.util.Utils;
import com.fenvetro.dxchartpro.drawing.ArcModel;
import com.fenvetro.dxchartpro.drawing.ArrowModel;
import com.fenvetro.dxchartpro.drawing.ChannelModel;
import com.fenvetro.dxchartpro.drawing.CurveModel;
import com.fenvetro.dxchartpro.drawing.CycleBracketsModel;
import com.fenvetro.dxchartpro.drawing.DatePriceRangeModel;
import com.fenvetro.dxchartpro.drawing.DateRangeModel;
import com.fenvetro.dxchartpro.drawing.DisjointAngleModel;
import com.fenvetro.dxchartpro.drawing.DownArrowModel;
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
import com.fenvetro.dxchartpro.drawing.PriceLabelModel;
import com.fenvetro.dxchartpro.drawing.PriceLevelModel;
import com.fenvetro.dxchartpro.drawing.PriceRangeModel;
import com.fenvetro.dxchartpro.drawing.RangeVolumeProfileModel;
import com.fenvetro.dxchartpro.drawing.RayModel;
import com.fenvetro.dxchartpro.drawing.RectangleModel;
import com.fenvetro.dxchartpro.drawing.RegressionChannelModel;
import com.fenvetro.dxchartpro.drawing.RegressionTrendModel;
import com.fenvetro.dxchartpro.drawing.TextNoteModel;
import com.fenvetro.dxchartpro.drawing.TimeLevelModel;
import com.fenvetro.dxchartpro.drawing.TrendLineModel;
import com.fenvetro.dxchartpro.drawing.TriangleModel;
import com.fenvetro.dxchartpro.drawing.UpArrowModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the single ConfigurationMapper for the whole DrawingModel hierarchy, so callers holding
 * a base-typed drawing or DTO need not know its concrete type.
 */
public class DrawingModelMapper implements ConfigurationMapper<DrawingModel, DrawingModelDto> {

    /**
     * Keyed by concrete DTO class. Several model classes can share one key, and in that case the
     * mapper registered last for that key is the one stored.
     */
    private final Map<Class<? extends DrawingModelDto>, ConfigurationMapper<? extends DrawingModel, ? extends DrawingModelDto>> dtoMappers;
    /**
     * Keyed by concrete model class, with one entry per registration, so it can hold more entries
     * than dtoMappers; hasMapper also walks its keys as the list of known model classes.
     */
    private final Map<Class<? extends DrawingModel>, ConfigurationMapper<? extends DrawingModel, ? extends DrawingModelDto>> entityMappers;

    /**
     * Each per-type mapper receives the same chartSettings reference, and this class does not keep
     * the settings itself. Because registerMapper is private and called only here, both maps are
     * complete and fixed once construction returns, so a new drawing type has to be added as a
     * further registration in this list.
     */
    public DrawingModelMapper(ChartSettings chartSettings) {
        dtoMappers = new HashMap<>();
        entityMappers = new HashMap<>();

        // Each call pairs one DTO class with one model class. The names need not match, as with
        // ArrowLineModelDto and ArrowModel, so this pairing is the only link between them.
        registerMapper(new ArcModelMapper(chartSettings), ArcModelDto.class, ArcModel.class);
        registerMapper(new ArrowLineMapper(chartSettings), ArrowLineModelDto.class, ArrowModel.class);
        registerMapper(new ChannelMapper(chartSettings), ChannelModelDto.class, ChannelModel.class);
        registerMapper(new CurveModelMapper(chartSettings), CurveModelDto.class, CurveModel.class);
        registerMapper(new CycleBracketsMapper(chartSettings), CycleBracketsModelDto.class, CycleBracketsModel.class);
        registerMapper(new DatePriceRangeMapper(chartSettings), DatePriceRangeModelDto.class, DatePriceRangeModel.class);
        registerMapper(new DateRangeMapper(chartSettings), DateRangeModelDto.class, DateRangeModel.class);
        registerMapper(
                new DisjointAngleChannelMapper(chartSettings),
                DisjointAngleChannelModelDto.class,
                DisjointAngleModel.class
        );
        registerMapper(new DownArrowMapper(chartSettings), DownArrowModelDto.class, DownArrowModel.class);
        registerMapper(new ExtendedLineMapper(chartSettings), ExtendedLineModelDto.class, ExtendedLineModel.class);
        registerMapper(new FibExtensionsMapper(chartSettings), FibExtensionsModelDto.class, FibExtensionsModel.class);
        registerMapper(new FibRaysMapper(chartSettings), FibRaysModelDto.class, FibRaysModel.class);
        registerMapper(new FibRetracementMapper(chartSettings), FibRetracementModelDto.class, FibRetracementModel.class);
        registerMapper(
                new FibTimeExtensionsMapper(chartSettings),
                FibTimeExtensionsModelDto.class,
                FibTimeExtensionsModel.class
        );
        registerMapper(new FibTimeRatiosMapper(chartSettings), FibTimeRatiosModelDto.class, FibTimeRatiosModel.class);
        registerMapper(new FibTimeSeriesMapper(chartSettings), FibTimeSeriesModelDto.class, FibTimeSeriesModel.class);
        registerMapper(
                new FibonacciCirclesMapper(chartSettings),
                FibonacciCirclesModelDto.class,
                FibonacciCirclesModel.class
        );
        registerMapper(new FibonacciSpiralMapper(chartSettings), FibonacciSpiralModelDto.class, FibonacciSpiralModel.class);
        registerMapper(
                new FlatTopBottomChannelMapper(chartSettings),
                FlatTopBottomChannelModelDto.class,
                FlatTopBottomModel.class
        );
        registerMapper(new GainLossLineMapper(chartSettings), GainLossLineModelDto.class, GainLossLineModel.class);
        registerMapper(new HorizontalRayMapper(chartSettings), HorizontalRayModelDto.class, HorizontalRayModel.class);
        registerMapper(new InscribedOvalMapper(chartSettings), InscribedOvalModelDto.class, InscribedOvalModel.class);
        registerMapper(new OvalModelMapper(chartSettings), OvalModelDto.class, OvalModel.class);
        registerMapper(new ParallelLinesMapper(chartSettings), ParallelLinesModelDto.class, ParallelLinesModel.class);
        // The three pitchfork variants are separate model classes, and lookup by exact runtime
        // class means each one needs its own entityMappers entry. They all share
        // PitchforkModelDto, so after these three calls dtoMappers holds one pitchfork entry, the
        // PitchforkMapper built in the last call. Which variant a DTO turns into is decided by
        // that mapper rather than here.
        registerMapper(
                new PitchforkMapper(chartSettings),
                PitchforkModelDto.class,
                PitchforkModel.PitchforkModifiedSchiffModel.class
        );
        // Second variant: it adds its own entityMappers key and replaces the PitchforkModelDto
        // entry written just above.
        registerMapper(
                new PitchforkMapper(chartSettings),
                PitchforkModelDto.class,
                PitchforkModel.PitchforkOriginalModel.class
        );
        // Last pitchfork variant; its mapper instance is the one left in dtoMappers for
        // PitchforkModelDto.
        registerMapper(
                new PitchforkMapper(chartSettings),
                PitchforkModelDto.class,
                PitchforkModel.PitchforkSchiffModel.class
        );
        registerMapper(new PriceLabelMapper(chartSettings), PriceLabelModelDto.class, PriceLabelModel.class);
        registerMapper(new PriceLevelMapper(chartSettings), PriceLevelModelDto.class, PriceLevelModel.class);
        registerMapper(new PriceRangeMapper(chartSettings), PriceRangeModelDto.class, PriceRangeModel.class);
        registerMapper(
                new RangeVolumeProfileMapper(chartSettings),
                RangeVolumeProfileModelDto.class,
                RangeVolumeProfileModel.class
        );
        registerMapper(new RayLineMapper(chartSettings), RayLineModelDto.class, RayModel.class);
        registerMapper(new RectangleMapper(chartSettings), RectangleModelDto.class, RectangleModel.class);
        registerMapper(
                new RegressionChannelMapper(chartSettings),
                RegressionChannelModelDto.class,
                RegressionChannelModel.class
        );
        registerMapper(
                new RegressionTrendMapper(chartSettings),
                RegressionTrendModelDto.class,
                RegressionTrendModel.class
        );
        registerMapper(new TextNoteMapper(chartSettings), TextNoteModelDto.class, TextNoteModel.class);
        registerMapper(new TimeLevelMapper(chartSettings), TimeLevelModelDto.class, TimeLevelModel.class);
        registerMapper(new TrendLineMapper(chartSettings), TrendLineModelDto.class, TrendLineModel.class);
        registerMapper(new TriangleModelMapper(chartSettings), TriangleModelDto.class, TriangleModel.class);
        // List order matters only where a DTO class repeats, since a later registration replaces
        // an earlier dtoMappers entry; otherwise the entries are independent.
        registerMapper(new UpArrowMapper(chartSettings), UpArrowModelDto.class, UpArrowModel.class);
    }

    /**
     * Dispatches on dto.getClass(), not on the declared type, so only a DTO whose concrete class
     * was registered is accepted. For example, a TrendLineModelDto finds TrendLineMapper and the
     * result is that mapper's model, while an object of an unregistered subclass of
     * TrendLineModelDto finds no entry and fails. A null dto throws NullPointerException at the
     * lookup.
     */
    @Override
    public DrawingModel mapDtoToEntity(DrawingModelDto dto) throws MissingMappingException {
        // The raw type lets the wildcard-typed mapper accept a DrawingModelDto argument;
        // registerMapper's type parameters are what ensure the stored mapper matches the key's DTO
        // class.
        ConfigurationMapper mapper = dtoMappers.get(dto.getClass());
        if (mapper == null) {
            // The message is built from the DTO that had no entry.
            throw new MissingMappingException(Utils.buildExceptionMessage(dto));
        }
        // The raw call loses the generic return type, hence the cast; registerMapper only accepts
        // mappers whose model type extends DrawingModel.
        return (DrawingModel) mapper.mapDtoToEntity(dto);
    }

    /**
     * Mirrors mapDtoToEntity but keys on entity.getClass(). Each pitchfork variant has its own
     * entry here, so all three convert to a DTO even though they share one DTO class; a null
     * entity throws NullPointerException.
     */
    @Override
    public DrawingModelDto mapEntityToDto(DrawingModel entity) throws MissingMappingException {
        ConfigurationMapper mapper = entityMappers.get(entity.getClass());
        if (mapper == null) {
            throw new MissingMappingException(Utils.buildExceptionMessage(entity));
        }
        // Cast back to the base DTO type for the same raw-type reason as in mapDtoToEntity.
        return (DrawingModelDto) mapper.mapEntityToDto(entity);
    }

    /**
     * Answers whether any registered model class reports the given mode, without looking at the
     * mappers themselves. It compares mode.name() with each model's getType().getType() string and
     * builds the models from the chartSettings passed in here, not the settings given to the
     * constructor. With no match, every registered class is instantiated once and the result is
     * false; with a match, it stops at the first one.
     */
    public boolean hasMapper(DrawingMode mode, ChartSettings chartSettings) {
        // HashMap iteration order is unspecified; it changes only how many models are built before
        // a match, not the result.
        for (Map.Entry<?, ?> entry : entityMappers.entrySet()) {
            // The entry is read with wildcards, so the key is cast back; every key was put in by
            // registerMapper as a DrawingModel class.
            Class<? extends DrawingModel> modelClass = (Class<? extends DrawingModel>) entry.getKey();
            try {
                // Needs a public constructor taking exactly ChartSettings, since getConstructor
                // finds only public ones; a class without one throws NoSuchMethodException and is
                // skipped below. A fresh model is built for every class checked on every call.
                DrawingModel model = modelClass.getConstructor(ChartSettings.class)
                        .newInstance(chartSettings);
                // Compares by string equality, so the model's type string must match the mode's
                // name exactly, including case.
                if (!mode.name().equals(model.getType().getType())) {
                    continue;
                }
                return true;
            } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            //Models that cannot be created from ChartSettings are skipped.
            }
        }
        // Reached when every class either failed to construct or reported a different type.
        return false;
    }

    /**
     * P ties the mapper's DTO type to dtoClass, and Q ties its model type to entityClass, which
     * may be Q or any subtype of it; that is how one pitchfork mapper type serves three model
     * classes. A mismatched pair therefore fails to compile rather than failing at lookup.
     */
    private <P extends DrawingModelDto, Q extends DrawingModel> void registerMapper(ConfigurationMapper<Q, P> mapper, Class<P> dtoClass,
                                                                                    Class<? extends Q> entityClass) {
        // put replaces any earlier mapper for the same DTO class without warning.
        dtoMappers.put(dtoClass, mapper);
        // Entity keys are not overwritten as long as each model class is registered only once.
        entityMappers.put(entityClass, mapper);
    }
}
