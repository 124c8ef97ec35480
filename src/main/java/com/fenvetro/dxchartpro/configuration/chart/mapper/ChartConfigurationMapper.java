/*
 * Converts between a ChartConfigurationDto and a ChartConfiguration in both directions. Simple
 * enum-like and scalar fields go to sub-mappers created once in the constructor, and nested
 * collections go to the private helpers below. Each direction first gets the ChartSettings and
 * passes it to the drawing, subgraph, study and volume conversions, so settings are always
 * resolved before anything that depends on them. Default indicator models whose mapping throws
 * MissingMappingException are logged and left out rather than failing the whole conversion. When
 * going from DTO to entity, a non-positive frame size, null price increments or null recent
 * indicators leave the values the new ChartConfiguration already holds.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.ChartConfigurationDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.IndicatorIdDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.IndicatorModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.StudyModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.SubgraphModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.SymbolModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.VolumeModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.DrawingModelDto;
import com.fenvetro.dxchartpro.configuration.chart.exception.MissingMappingException;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.util.DtoFieldFactory;
import com.fenvetro.dxchartpro.configuration.chart.util.EntityFieldFactory;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.volume.VolumeModel;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.IndicatorId;
import com.fenvetro.dxchartpro.model.SharedSymbolSettings;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts chart configuration DTOs to ChartConfiguration instances and vice versa
 */
public class ChartConfigurationMapper implements ConfigurationMapper<ChartConfiguration, ChartConfigurationDto> {
    
    private static final Logger log = LoggerFactory.getLogger(ChartConfigurationMapper.class);
   
    /**
     * Indicator registry handed to every study, volume and subgraph mapper this class creates; it
     * is not used directly here.
     */
    private final Indicators indicators;
    private final CandlePriceMapper candlePriceMapper;
    private final CandleSessionMapper candleSessionMapper;
    private final TimeFrameMapper timeFrameMapper;
    private final CrosshairModeMapper crosshairModeMapper;
    private final DrawingModeMapper drawingModeMapper;
    private final ChartSettingsMapper chartSettingsMapper;
    private final PriceIncrementsMapper priceIncrementsMapper;
    private final LinkModeMapper linkModeMapper;

    /**
     * Sub-mappers that need no chart settings are built once here and reused by every conversion
     * this instance performs; settings-dependent mappers are built per call instead.
     */
    public ChartConfigurationMapper(Indicators indicators) {
        this.indicators = indicators;
        this.candlePriceMapper = new CandlePriceMapper();
        this.candleSessionMapper = new CandleSessionMapper();
        this.timeFrameMapper = new TimeFrameMapper();
        this.crosshairModeMapper = new CrosshairModeMapper();
        this.drawingModeMapper = new DrawingModeMapper();
        this.chartSettingsMapper = new ChartSettingsMapper();
        this.priceIncrementsMapper = new PriceIncrementsMapper();
        this.linkModeMapper = new LinkModeMapper();
    }

    @Override
    public ChartConfiguration mapDtoToEntity(ChartConfigurationDto dto) {
        // A null DTO is rejected before any ChartConfiguration is created, so no partially filled
        // entity is ever returned.
        if (dto == null) {
            throw new IllegalArgumentException("ChartConfigurationDto is null. Defaults will be applied");
        }
        ChartConfiguration chartConfiguration = new ChartConfiguration();
        chartConfiguration.setSymbol(dto.getSymbol());
        chartConfiguration.setFramePositionX(dto.getFramePositionX());
        chartConfiguration.setFramePositionY(dto.getFramePositionY());
        // Only positive sizes are copied; for example a width of 0 keeps the width the fresh
        // ChartConfiguration starts with, while 800 replaces it.
        if (dto.getFrameWidth() > 0) {
            chartConfiguration.setFrameWidth(dto.getFrameWidth());
        }
        if (dto.getFrameHeight() > 0) {
            chartConfiguration.setFrameHeight(dto.getFrameHeight());
        }
        chartConfiguration.setPriceType(candlePriceMapper.mapDtoToEntity(dto.getPriceType()));
        chartConfiguration.setCandleSessionType(candleSessionMapper.mapDtoToEntity(dto.getCandleSessionType()));
        chartConfiguration.setTimeFrame(timeFrameMapper.mapDtoToEntity(dto.getTimeFrame()));
        chartConfiguration.setCrosshairMode(crosshairModeMapper.mapDtoToEntity(dto.getCrosshairMode()));
        chartConfiguration.setDrawingMode(drawingModeMapper.mapDtoToEntity(dto.getDrawingMode()));
        // Settings are mapped once and the same instance is shared by the shared-symbol, subgraph,
        // drawing and indicator-default steps that follow, so this must stay ahead of them.
        ChartSettings chartSettings = chartSettingsMapper.mapDtoToEntity(dto.getChartSettings());
        chartConfiguration.setChartSettings(chartSettings);
        chartConfiguration.setSharedSymbolSettings(buildSharedSymbolSettings(dto, chartSettings));
        // Symbol models are read from the entity being built, so the subgraph mapper gets whatever
        // the new ChartConfiguration holds at this point, not anything from the DTO.
        chartConfiguration.setSubgraphModels(buildSubgraphModels(dto, chartSettings, chartConfiguration.getSymbolModels()));
        chartConfiguration.setDrawingModels(EntityFieldFactory.buildDrawingModelMap(dto.getDrawingModels(), chartSettings));
        chartConfiguration.setDefaultsForDrawingModels(EntityFieldFactory.buildDrawingModelDefaultsMap(dto.getDefaultsForDrawingModels(), chartSettings));
        // Recent indicators and price increments are only overwritten when the DTO supplies them;
        // see the two helpers for the null rules.
        setRecentIndicators(dto, chartConfiguration);
        setPriceIncrement(dto, chartConfiguration);
        chartConfiguration.setPriceRangeAmount(dto.getPriceRangeAmount());
        chartConfiguration.setTickAmount(dto.getTickAmount());
        chartConfiguration.setShortcuts(dto.getShortcuts());
        chartConfiguration.setLinkMode(linkModeMapper.mapDtoToEntity(dto.getLinkMode()));

        // Built per call because it needs the chart settings just mapped above.
        StudyModelMapper studyModelMapper = new StudyModelMapper(indicators, chartSettings);
        IndicatorModelDto[] defaultsForIndicatorModels = dto.getDefaultsForIndicatorModels();
        // A null defaults array becomes an empty list, so the entity always receives a map, which
        // is empty in that case.
        chartConfiguration.setDefaultsForIndicatorModels(buildIndicatorModelDefaults(
                studyModelMapper,
                (defaultsForIndicatorModels != null) ? Arrays.asList(defaultsForIndicatorModels) : Collections.emptyList(),
                chartSettings)
        );

        return chartConfiguration;
    }

    @Override
    public ChartConfigurationDto mapEntityToDto(ChartConfiguration entity) {
        // A null entity and an entity without chart settings both fail with the same logged
        // exception, because every nested conversion below needs the settings.
        ChartSettings chartSettings = entity == null ? null : entity.getChartSettings();
        if (chartSettings == null) {
            log.warn("ChartConfiguration or ChartSettings cannot be null!");
            throw new IllegalArgumentException("ChartConfiguration or ChartSettings cannot be null!");
        }

        StudyModelMapper studyModelMapper = new StudyModelMapper(indicators, entity.getChartSettings());

        // Arguments are positional and must match the DTO constructor's parameter order; frame
        // width and height are copied here without the positive-size check used in the other
        // direction.
        return new ChartConfigurationDto(entity.getSymbol(), entity.getFramePositionX(), entity.getFramePositionY(),
                entity.getFrameWidth(), entity.getFrameHeight(),
                candlePriceMapper.mapEntityToDto(entity.getPriceType()),
                candleSessionMapper.mapEntityToDto(entity.getCandleSessionType()),
                timeFrameMapper.mapEntityToDto(entity.getTimeFrame()),
                crosshairModeMapper.mapEntityToDto(entity.getCrosshairMode()),
                drawingModeMapper.mapEntityToDto(entity.getDrawingMode()),
                chartSettingsMapper.mapEntityToDto(chartSettings),
                DtoFieldFactory.buildDrawingModelDtoMap(entity.getDrawingModels(), chartSettings),
                DtoFieldFactory.buildDrawingModelDefaultsList(entity.getDefaultsForDrawingModels(), chartSettings),
                buildIndicatorModelDefaultsDto(studyModelMapper, entity.getDefaultsForIndicatorModels(), chartSettings),
                buildSharedSymbolSettingsDto(entity, chartSettings),
                buildSubgraphModelsDto(entity, chartSettings, entity.getSymbolModels()),
                buildRecentIndicatorsDto(entity),
                priceIncrementsMapper.mapEntityToDto(entity.getPriceIncrements()),
                entity.getPriceRangeAmount(),
                entity.getTickAmount(),
                entity.getShortcuts(),
                linkModeMapper.mapEntityToDto(entity.getLinkMode())
        );

    }

    /**
     * A null string leaves the entity's increment unchanged; otherwise the parsed value is applied
     * through changePriceIncrement rather than a plain setter.
     */
    private void setPriceIncrement(ChartConfigurationDto dto, ChartConfiguration chartConfiguration) {
        String priceIncrements = dto.getPriceIncrements();
        if (priceIncrements != null) {
            chartConfiguration.changePriceIncrement(priceIncrementsMapper.mapDtoToEntity(dto.getPriceIncrements()));
        }
    }

    private static void setRecentIndicators(ChartConfigurationDto dto, ChartConfiguration chartConfiguration) {
        IndicatorIdDto[] recentIndicatorsDto = dto.getRecentIndicators();
        if (recentIndicatorsDto != null) {
            chartConfiguration.setRecentIndicators(buildRecentIndicators(recentIndicatorsDto));
        }
    }

    /**
     * Null entries are skipped and order is kept, so [a, null, b] yields two IDs, a then b.
     */
    private static IndicatorId[] buildRecentIndicators(IndicatorIdDto[] recentIndicatorsDto) {
        List<IndicatorId> indicators = new ArrayList<>();
        for (IndicatorIdDto indicatorIdDto : recentIndicatorsDto) {
            if (indicatorIdDto != null) {
                IndicatorId indicatorId = new IndicatorId(indicatorIdDto.getPack(), indicatorIdDto.getIndicator());
                indicators.add(indicatorId);
            }
        }
        return indicators.toArray(IndicatorId[]::new);
    }

    /**
     * Reverse of buildRecentIndicators: null entries are dropped, and the entity's package name
     * fills the DTO's pack field.
     */
    private static IndicatorIdDto[] buildRecentIndicatorsDto(ChartConfiguration entity) {
        IndicatorId[] recentIndicators = entity.getRecentIndicators();
        List<IndicatorIdDto> indicatorsDto = new ArrayList<>();
        for (IndicatorId indicatorId : recentIndicators) {
            if (indicatorId != null) {
                indicatorsDto.add(new IndicatorIdDto(indicatorId.getPackageName(), indicatorId.getIndicator()));
            }
        }
        return indicatorsDto.toArray(IndicatorIdDto[]::new);
    }

    /**
     * Before mapping, the first DTO subgraph may get a symbol model prepended. Each subgraph whose
     * indicator array is non-null is then mapped, and it is kept only if the mapped entity still
     * has at least one indicator model. A null or empty DTO array yields an empty array, not null.
     */
    private SubgraphModel[] buildSubgraphModels(ChartConfigurationDto dto, ChartSettings chartSettings, SymbolModel<?>[] symbolModels) {
        SubgraphModelMapper subgraphModelMapper = new SubgraphModelMapper(chartSettings, indicators, symbolModels);
        SubgraphModelDto[] subgraphModelsDto = dto.getSubgraphModels();

        List<SubgraphModel> subgraphModels = new ArrayList<>();
        if (subgraphModelsDto != null && subgraphModelsDto.length > 0) {
            // Must run before the loop so the first subgraph is mapped with a symbol model at
            // index 0.
            addSymbolModelDto(subgraphModelsDto);
            for (SubgraphModelDto subgraphModelDto : subgraphModelsDto) {
                IndicatorModelDto[] indicatorModels = subgraphModelDto.getIndicatorModels();
                // Subgraphs without an indicator array are skipped without being mapped at all.
                if (indicatorModels != null) {
                    SubgraphModel subgraphModel = subgraphModelMapper.mapDtoToEntity(subgraphModelDto);
                    IndicatorModel[] subGraphIndicatorModels = subgraphModel.getIndicatorModels();
                    // Drops subgraphs that end up with no indicators after mapping, for example
                    // when every indicator in them failed to map.
                    if (subGraphIndicatorModels != null && subGraphIndicatorModels.length > 0) {
                        subgraphModels.add(subgraphModel);
                    }
                }
            }
        }
        return subgraphModels.toArray(SubgraphModel[]::new);
    }

    /**
     * Mutates the caller's DTO in place. If the first subgraph's first indicator is not a
     * SymbolModelDto, a default one is inserted in front, so [rsi, macd] becomes [symbol, rsi,
     * macd]. A first subgraph with a null or empty indicator array is left unchanged. Callers must
     * pass a non-empty array, because index 0 is read unconditionally.
     */
    private static void addSymbolModelDto(SubgraphModelDto[] subgraphModelsDto) {
        IndicatorModelDto[] indicatorModels = subgraphModelsDto[0].getIndicatorModels();
        if (indicatorModels != null && indicatorModels.length > 0 && !(indicatorModels[0] instanceof SymbolModelDto)) {
            SymbolModelDto symbolModelDto = new SymbolModelDto();
            List<IndicatorModelDto> indicatorModelsDto = new ArrayList<>();
            indicatorModelsDto.add(symbolModelDto);
            indicatorModelsDto.addAll(Arrays.asList(indicatorModels));
            subgraphModelsDto[0].setIndicatorModels(indicatorModelsDto.toArray(new IndicatorModelDto[0]));
        }
    }

    /**
     * Each entity subgraph is mapped one to one, in order, with none of the filtering applied in
     * the DTO-to-entity direction.
     */
    private SubgraphModelDto[] buildSubgraphModelsDto(ChartConfiguration entity,
                                                      ChartSettings chartSettings, SymbolModel<?>[] symbolModels) {
        SubgraphModelMapper subgraphModelMapper = new SubgraphModelMapper(chartSettings, indicators, symbolModels);
        SubgraphModel[] subgraphModels = entity.getSubgraphModels();
        List<SubgraphModelDto> subgraphModelsDto = new ArrayList<>();

        for (SubgraphModel subgraphModel : subgraphModels) {
            subgraphModelsDto.add(subgraphModelMapper.mapEntityToDto(subgraphModel));
        }

        return subgraphModelsDto.toArray(SubgraphModelDto[]::new);
    }

    /**
     * Only drawing models are carried into the shared symbol settings; the map keys are taken from
     * the DTO's map as built by EntityFieldFactory.
     */
    private static SharedSymbolSettings buildSharedSymbolSettings(ChartConfigurationDto dto, ChartSettings chartSettings) {
        SharedSymbolSettings sharedSymbolSettings = new SharedSymbolSettings();
        Map<String, List<DrawingModel>> drawingsMap = EntityFieldFactory.buildDrawingModelMap(dto.getSharedSymbolSettings(), chartSettings);
        sharedSymbolSettings.setDrawingModels(drawingsMap);
        return sharedSymbolSettings;
    }

    /**
     * Reads drawing models straight from the entity's shared symbol settings, so those settings
     * are expected to be present.
     */
    private static Map<String, List<DrawingModelDto>> buildSharedSymbolSettingsDto(ChartConfiguration entity,
                                                                                   ChartSettings chartSettings) {
        return DtoFieldFactory.buildDrawingModelDtoMap(entity.getSharedSymbolSettings().getDrawingModels(), chartSettings);
    }

    /**
     * Output order follows the iteration order of the given map. Models that throw
     * MissingMappingException are logged and omitted, so the array can be shorter than the map.
     */
    private StudyModelDto[] buildIndicatorModelDefaultsDto(StudyModelMapper mapper,
                                                           Map<IndicatorId, StudyModel> modelsMap,
                                                           ChartSettings chartSettings) {
        VolumeModelMapper volumeModelMapper = new VolumeModelMapper(indicators, chartSettings);
        List<StudyModelDto> result = new ArrayList<>();
        for(StudyModel model : modelsMap.values()) {
            try {
                // Volume models are checked first so they go to the volume mapper instead of the
                // generic study mapper.
                if(model instanceof VolumeModel) {
                    result.add(volumeModelMapper.mapEntityToDto((VolumeModel) model));
                } else {
                    result.add(mapper.mapEntityToDto(model));
                }
            } catch(MissingMappingException exception){
                log.warn(exception.getMessage(), exception.getCause());
            }
        }
        return result.toArray(new StudyModelDto[0]);
    }

    /**
     * Keys each default model by IndicatorId. A duplicate ID overwrites the earlier entry, DTOs
     * that are neither volume nor study DTOs are ignored, and mapping failures are logged and
     * skipped. The volume branch comes first, so volume DTOs are keyed by their own package and
     * indicator names.
     */
    private Map<IndicatorId, StudyModel> buildIndicatorModelDefaults (StudyModelMapper mapper,
                                                                      List<IndicatorModelDto> dtos,
                                                                      ChartSettings chartSettings){
        VolumeModelMapper volumeModelMapper = new VolumeModelMapper(indicators, chartSettings);
        Map<IndicatorId, StudyModel> result = new HashMap<>();
        if(dtos != null) {
            for(IndicatorModelDto dto : dtos) {
                try {
                    if (dto instanceof VolumeModelDto) {
                        VolumeModelDto volumeModelDto = (VolumeModelDto) dto;
                        VolumeModel volumeModel = volumeModelMapper.mapDtoToEntity(volumeModelDto);
                        IndicatorId indicatorId = new IndicatorId(volumeModelDto.getPackageName(), volumeModelDto.getIndicatorName());
                        result.put(indicatorId, volumeModel);
                    } else if (dto instanceof StudyModelDto) {
                        StudyModelDto dtoModel = (StudyModelDto) dto;
                        // Study keys come from the chartless subscription's pack name and
                        // indicator id, so a study DTO needs that subscription to be present.
                        IndicatorId indicatorId = new IndicatorId(dtoModel.getChartlessIndicatorSubscriptionDto().getPackName(),
                                dtoModel.getChartlessIndicatorSubscriptionDto().getIndicatorId());
                        result.put(indicatorId, mapper.mapDtoToEntity(dtoModel));
                    }
                } catch (MissingMappingException exception) {
                    log.warn(exception.getMessage(), exception.getCause());
                }
            }
        }
        return result;
    }
}
