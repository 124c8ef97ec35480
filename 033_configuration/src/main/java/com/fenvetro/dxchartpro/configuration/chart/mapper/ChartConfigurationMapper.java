/*
 * Converts a whole chart configuration between ChartConfigurationDto and the ChartConfiguration
 * entity, in both directions. Simple fields go through small field mappers created once in the
 * constructor. Chart settings are mapped first, because drawings, shared-symbol drawings and
 * subgraph models are all built against that settings object. Subgraphs go through a
 * SubgraphModelMapper built per call from the settings, the Indicators registry and the entity's
 * symbol models.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.ChartConfigurationDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.IndicatorIdDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.IndicatorModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.SubgraphModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.SymbolModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.DrawingModelDto;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.util.DtoFieldFactory;
import com.fenvetro.dxchartpro.configuration.chart.util.EntityFieldFactory;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.IndicatorId;
import com.fenvetro.dxchartpro.model.SharedSymbolSettings;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartConfigurationMapper implements ConfigurationMapper<ChartConfiguration, ChartConfigurationDto> {

    private static final Logger log = LoggerFactory.getLogger(ChartConfigurationMapper.class);

    /**
     * Registry handed to every SubgraphModelMapper this class creates, so indicator models inside
     * subgraphs are resolved against it in both directions.
     */
    private Indicators indicators;
    private CandlePriceMapper candlePriceMapper;
    private CandleSessionMapper candleSessionMapper;
    private TimeFrameMapper timeFrameMapper;
    private CrosshairModeMapper crosshairModeMapper;
    private DrawingModeMapper drawingModeMapper;
    private ChartSettingsMapper chartSettingsMapper;
    private PriceIncrementsMapper priceIncrementsMapper;

    /**
     * One instance of each field mapper is created here and reused by every later call.
     */
    public ChartConfigurationMapper(Indicators indicators) {
        this.indicators = indicators;
        candlePriceMapper = new CandlePriceMapper();
        candleSessionMapper = new CandleSessionMapper();
        timeFrameMapper = new TimeFrameMapper();
        crosshairModeMapper = new CrosshairModeMapper();
        drawingModeMapper = new DrawingModeMapper();
        chartSettingsMapper = new ChartSettingsMapper();
        priceIncrementsMapper = new PriceIncrementsMapper();
    }

    @Override
    public ChartConfiguration mapDtoToEntity(ChartConfigurationDto dto) {
        // A null DTO is rejected rather than mapped, so a caller that wants a default
        // configuration must handle the IllegalArgumentException itself.
        if (dto == null) {
            throw new IllegalArgumentException("ChartConfigurationDto is null. Defaults will be applied");
        }
        ChartConfiguration chartConfiguration = new ChartConfiguration();
        chartConfiguration.setSymbol(dto.getSymbol());
        chartConfiguration.setFramePositionX(dto.getFramePositionX());
        chartConfiguration.setFramePositionY(dto.getFramePositionY());
        // Sizes that are not positive are ignored and the entity keeps the size it was created
        // with; for example a width of 0 is skipped, while 640 is copied.
        if (dto.getFrameWidth() > 0) {
            chartConfiguration.setFrameWidth(dto.getFrameWidth());
        }
        if (dto.getFrameHeight() > 0) {
            chartConfiguration.setFrameHeight(dto.getFrameHeight());
        }
        // The crosshair and drawing mode mappers return a default constant on unreadable input
        // instead of throwing.
        chartConfiguration.setPriceType(candlePriceMapper.mapDtoToEntity(dto.getPriceType()));
        chartConfiguration.setCandleSessionType(candleSessionMapper.mapDtoToEntity(dto.getCandleSessionType()));
        chartConfiguration.setTimeFrame(timeFrameMapper.mapDtoToEntity(dto.getTimeFrame()));
        chartConfiguration.setCrosshairMode(crosshairModeMapper.mapDtoToEntity(dto.getCrosshairMode()));
        chartConfiguration.setDrawingMode(drawingModeMapper.mapDtoToEntity(dto.getDrawingMode()));

        // Settings must be mapped before the steps below, since shared-symbol drawings, subgraph
        // models and drawing models all take this ChartSettings instance.
        ChartSettings chartSettings = chartSettingsMapper.mapDtoToEntity(dto.getChartSettings());
        chartConfiguration.setChartSettings(chartSettings);
        chartConfiguration.setSharedSymbolSettings(buildSharedSymbolSettings(dto, chartSettings));
        // The symbol models are read from the entity under construction, and addSymbolModelDto may
        // rewrite the first subgraph of the DTO passed in during this call.
        chartConfiguration.setSubgraphModels(buildSubgraphModels(dto, chartSettings, chartConfiguration.getSymbolModels()));
        chartConfiguration.setDrawingModels(EntityFieldFactory.buildDrawingModelMap(dto.getDrawingModels(), chartSettings));
        // Recent indicators and the price increment are applied only when present in the DTO;
        // otherwise the entity keeps its own values.
        setRecentIndicators(dto, chartConfiguration);
        setPriceIncrement(dto, chartConfiguration);
        return chartConfiguration;
    }

    @Override
    public ChartConfigurationDto mapEntityToDto(ChartConfiguration entity) {
        // Both the entity and its chart settings are required, because the settings feed the
        // drawing, shared-symbol and subgraph builders below.
        if (entity == null || entity.getChartSettings() == null) {
            log.warn("ChartConfiguration or ChartSettings cannot be null!");
            throw new IllegalArgumentException("ChartConfiguration or ChartSettings cannot be null!");
        }
        // The DTO constructor is positional, so this argument order must match its parameter
        // order, with drawing models placed before the shared-symbol drawings.
        return new ChartConfigurationDto(entity.getSymbol(),
                entity.getFramePositionX(),
                entity.getFramePositionY(),
                entity.getFrameWidth(),
                entity.getFrameHeight(),
                candlePriceMapper.mapEntityToDto(entity.getPriceType()),
                candleSessionMapper.mapEntityToDto(entity.getCandleSessionType()),
                timeFrameMapper.mapEntityToDto(entity.getTimeFrame()),
                crosshairModeMapper.mapEntityToDto(entity.getCrosshairMode()),
                drawingModeMapper.mapEntityToDto(entity.getDrawingMode()),
                chartSettingsMapper.mapEntityToDto(entity.getChartSettings()),
                DtoFieldFactory.buildDrawingModelDtoMap(entity.getDrawingModels(), entity.getChartSettings()),
                buildSharedSymbolSettingsDto(entity, entity.getChartSettings()),
                buildSubgraphModelsDto(entity, entity.getChartSettings(), entity.getSymbolModels()),
                buildRecentIndicatorsDto(entity),
                priceIncrementsMapper.mapEntityToDto(entity.getPriceIncrements()));
    }

    /**
     * A null string leaves the entity's increment untouched; otherwise PriceIncrementsMapper
     * parses it and changePriceIncrement applies it.
     */
    private void setPriceIncrement(ChartConfigurationDto dto, ChartConfiguration chartConfiguration) {
        String priceIncrements = dto.getPriceIncrements();
        if (priceIncrements != null) {
            chartConfiguration.changePriceIncrement(priceIncrementsMapper.mapDtoToEntity(dto.getPriceIncrements()));
        }
    }

    /**
     * A null array keeps the entity's existing recent indicators, while an empty array replaces
     * them with an empty one.
     */
    private void setRecentIndicators(ChartConfigurationDto dto, ChartConfiguration chartConfiguration) {
        IndicatorIdDto[] recentIndicatorsDto = dto.getRecentIndicators();
        if (recentIndicatorsDto != null) {
            chartConfiguration.setRecentIndicators(buildRecentIndicators(recentIndicatorsDto));
        }
    }

    /**
     * Null entries are dropped and order is kept, so [a, null, b] yields an IndicatorId array of
     * length 2.
     */
    private IndicatorId[] buildRecentIndicators(IndicatorIdDto[] recentIndicatorsDto) {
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
     * Mirrors buildRecentIndicators: each non-null id is copied as package name plus indicator
     * into a new DTO, and null entries are skipped.
     */
    private IndicatorIdDto[] buildRecentIndicatorsDto(ChartConfiguration entity) {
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
     * An absent or empty DTO array yields an empty result array, never null.
     */
    private SubgraphModel[] buildSubgraphModels(ChartConfigurationDto dto,
                                                ChartSettings chartSettings,
                                                SymbolModel<?>[] symbolModels) {
        SubgraphModelMapper subgraphModelMapper = new SubgraphModelMapper(chartSettings, indicators, symbolModels);
        SubgraphModelDto[] subgraphModelsDto = dto.getSubgraphModels();
        List<SubgraphModel> subgraphModels = new ArrayList<>();
        if (subgraphModelsDto != null && subgraphModelsDto.length > 0) {

            // make sure the first subgraph starts with a symbol model
            addSymbolModelDto(subgraphModelsDto);

            for (SubgraphModelDto subgraphModelDto : subgraphModelsDto) {
                IndicatorModelDto[] indicatorModels = subgraphModelDto.getIndicatorModels();
                // Subgraphs without an indicator list are skipped, and so is any whose mapped
                // entity has no indicator models, so empty panes never reach the entity.
                if (indicatorModels != null) {
                    SubgraphModel subgraphModel = subgraphModelMapper.mapDtoToEntity(subgraphModelDto);
                    IndicatorModel[] subGraphIndicatorModels = subgraphModel.getIndicatorModels();
                    if (subGraphIndicatorModels != null && subGraphIndicatorModels.length > 0) {
                        subgraphModels.add(subgraphModel);
                    }
                }
            }
        }
        return subgraphModels.toArray(SubgraphModel[]::new);
    }

    /**
     * Prepends a new SymbolModelDto to the first subgraph's list when that list is non-empty and
     * does not already start with one. For example [RSI] becomes [Symbol, RSI], while [Symbol,
     * RSI] is left alone. A null or empty list is untouched, and the change is written back into
     * the DTO passed in.
     */
    private void addSymbolModelDto(SubgraphModelDto[] subgraphModelsDto) {
        IndicatorModelDto[] indicatorModels = subgraphModelsDto[0].getIndicatorModels();
        if (indicatorModels != null && indicatorModels.length > 0) {
            if (!(indicatorModels[0] instanceof SymbolModelDto)) {
                SymbolModelDto symbolModelDto = new SymbolModelDto();
                List<IndicatorModelDto> indicatorModelsDto = new ArrayList<>();
                indicatorModelsDto.add(symbolModelDto);
                indicatorModelsDto.addAll(Arrays.asList(indicatorModels));
                subgraphModelsDto[0].setIndicatorModels(indicatorModelsDto.toArray(new IndicatorModelDto[0]));
            }
        }
    }

    /**
     * Maps every entity subgraph in order with no filtering, using a mapper built from the same
     * inputs as on the read side.
     */
    private SubgraphModelDto[] buildSubgraphModelsDto(ChartConfiguration entity,
                                                      ChartSettings chartSettings,
                                                      SymbolModel<?>[] symbolModels) {
        SubgraphModelMapper subgraphModelMapper = new SubgraphModelMapper(chartSettings, indicators, symbolModels);
        SubgraphModel[] subgraphModels = entity.getSubgraphModels();
        List<SubgraphModelDto> subgraphModelsDto = new ArrayList<>();
        for (SubgraphModel subgraphModel : subgraphModels) {
            subgraphModelsDto.add(subgraphModelMapper.mapEntityToDto(subgraphModel));
        }
        return subgraphModelsDto.toArray(SubgraphModelDto[]::new);
    }

    /**
     * Only drawing models are carried: the DTO's map becomes drawing entities under the same
     * string keys, built with the given settings.
     */
    private SharedSymbolSettings buildSharedSymbolSettings(ChartConfigurationDto dto, ChartSettings chartSettings) {
        SharedSymbolSettings sharedSymbolSettings = new SharedSymbolSettings();
        Map<String, List<DrawingModel>> drawingsMap = EntityFieldFactory.buildDrawingModelMap(dto.getSharedSymbolSettings(), chartSettings);
        sharedSymbolSettings.setDrawingModels(drawingsMap);
        return sharedSymbolSettings;
    }

    /**
     * Reverse of buildSharedSymbolSettings; the entity must hold shared symbol settings.
     */
    private Map<String, List<DrawingModelDto>> buildSharedSymbolSettingsDto(ChartConfiguration entity,
                                                                            ChartSettings chartSettings) {
        return DtoFieldFactory.buildDrawingModelDtoMap(entity.getSharedSymbolSettings().getDrawingModels(), chartSettings);
    }
}
