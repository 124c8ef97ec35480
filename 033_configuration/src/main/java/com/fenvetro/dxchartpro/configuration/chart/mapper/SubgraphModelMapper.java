/*
 * Converts a chart subgraph between its stored DTO form and the live SubgraphModel. Each indicator
 * goes to the symbol, volume or study mapper, and the price axis and subgraph settings go to their
 * own mappers. Loading walks the DTO's indicator array in order and builds one model per
 * recognised entry. It also records each symbol model in a caller-supplied array slot chosen by
 * its representation name. Saving walks the model's indicators back into DTOs, and an entry whose
 * study mapping throws MissingMappingException is logged as a warning and left out, so the output
 * can hold fewer indicators than the input.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.dto.IndicatorModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.StudyModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.SubgraphModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.SymbolModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.VolumeModelDto;
import com.fenvetro.dxchartpro.configuration.chart.exception.MissingMappingException;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.volume.VolumeModel;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubgraphModelMapper implements ConfigurationMapper<SubgraphModel, SubgraphModelDto> {

    private static final Logger log = LoggerFactory.getLogger(SubgraphModelMapper.class);

    private SymbolModelMapper symbolModelMapper;
    private StudyModelMapper studyModelMapper;
    private ChartSettings chartSettings;
    private PriceAxisConfigurationMapper priceAxisConfigurationMapper;
    private SubgraphConfigurationMapper subgraphConfigurationMapper;
    private VolumeModelMapper volumeModelMapper;
    /**
     * Shared with the caller: buildIndicatorModels writes loaded symbol models into this array by
     * slot index up to 5, so it must hold at least six elements, and mapDtoToEntity changes its
     * contents as a side effect.
     */
    private SymbolModel<?>[] symbolModels;

    /**
     * All nested mappers are created once here and reused for every call; the study and volume
     * mappers receive the same Indicators and ChartSettings as this mapper.
     */
    public SubgraphModelMapper(ChartSettings chartSettings, Indicators indicators, SymbolModel<?>[] symbolModels) {
        this.chartSettings = chartSettings;
        symbolModelMapper = new SymbolModelMapper();
        studyModelMapper = new StudyModelMapper(indicators, chartSettings);
        priceAxisConfigurationMapper = new PriceAxisConfigurationMapper();
        subgraphConfigurationMapper = new SubgraphConfigurationMapper();
        volumeModelMapper = new VolumeModelMapper(indicators, chartSettings);
        this.symbolModels = symbolModels;
    }

    @Override
    public SubgraphModel mapDtoToEntity(SubgraphModelDto dto) {
        SubgraphModel subgraphModel = new SubgraphModel();

        // With a null or empty indicator array setIndicatorModels is never called, so the model
        // keeps whatever indicators a new SubgraphModel starts with.
        IndicatorModelDto[] indicatorModels = dto.getIndicatorModels();
        if (indicatorModels != null && indicatorModels.length > 0) {
            subgraphModel.setIndicatorModels(buildIndicatorModels(indicatorModels));
        }

        // The ChartSettings instance given to the constructor is attached to every subgraph this
        // mapper builds, so all of them share it.
        subgraphModel.setChartSettings(chartSettings);

        // A missing axis or subgraph configuration leaves the model's own value in place instead
        // of mapping null.
        if (dto.getPriceAxisConfiguration() != null) {
            subgraphModel
                    .setPriceAxisConfiguration(priceAxisConfigurationMapper.mapDtoToEntity(dto.getPriceAxisConfiguration()));
        }
        if (dto.getSubgraphConfiguration() != null) {
            subgraphModel.setSubgraphConfiguration(subgraphConfigurationMapper.mapDtoToEntity(dto.getSubgraphConfiguration()));
        }
        return subgraphModel;
    }

    @Override
    public SubgraphModelDto mapEntityToDto(SubgraphModel entity) {
        // Nothing is null-checked in this direction: the indicator array is iterated directly, and
        // both configurations go to their mappers as they are.
        return new SubgraphModelDto(
                buildIndicatorModelDtos(entity),
                priceAxisConfigurationMapper.mapEntityToDto(entity.getPriceAxisConfiguration()),
                subgraphConfigurationMapper.mapEntityToDto(entity.getSubgraphConfiguration())
        );
    }

    private IndicatorModelDto[] buildIndicatorModelDtos(SubgraphModel entity) {
        IndicatorModel[] indicatorModels = entity.getIndicatorModels();

        List<IndicatorModelDto> indicatorModelDtos = new ArrayList<>();
        // Order is kept, and an entry that is neither a symbol model nor a study model produces no
        // DTO.
        for (IndicatorModel indicatorModel : indicatorModels) {
            if (indicatorModel instanceof SymbolModel) {
                indicatorModelDtos.add(symbolModelMapper.mapEntityToDto((SymbolModel<?>) indicatorModel));
            } else if (indicatorModel instanceof StudyModel) {
                addStudyModelDto(indicatorModelDtos, indicatorModel);
            }
        }
        return indicatorModelDtos.toArray(IndicatorModelDto[]::new);

    }

    /**
     * VolumeModel is tested first so volume studies keep their colour and alpha fields in the DTO
     * instead of taking the generic study path. A MissingMappingException from either mapper is
     * logged with its cause and the entry is dropped, so one study that cannot be mapped does not
     * stop the rest of the subgraph from saving.
     */
    private void addStudyModelDto(List<IndicatorModelDto> indicatorModelDtos, IndicatorModel indicatorModel) {
        try {
            if (indicatorModel instanceof VolumeModel) {
                indicatorModelDtos.add(volumeModelMapper.mapEntityToDto((VolumeModel) indicatorModel));
            } else {
                indicatorModelDtos.add(studyModelMapper.mapEntityToDto((StudyModel) indicatorModel));
            }
        } catch (MissingMappingException exception) {
            log.warn(exception.getMessage(), exception.getCause());
        }
    }

    /**
     * Each symbol DTO becomes a model that is both added to the result and recorded in
     * symbolModels. Study DTOs go through addStudyModel, which may skip them, and any other DTO
     * type is ignored.
     */
    private IndicatorModel[] buildIndicatorModels(IndicatorModelDto[] indicatorModelsDto) {
        List<IndicatorModel> indicatorModels = new ArrayList<>();
        for (IndicatorModelDto indicatorModelDto : indicatorModelsDto) {
            if (indicatorModelDto instanceof SymbolModelDto) {
                SymbolModel<?> symbolModel = symbolModelMapper.mapDtoToEntity((SymbolModelDto) indicatorModelDto);
                indicatorModels.add(symbolModel);
                updateSymbolModels((SymbolModelDto) indicatorModelDto, symbolModel);
            } else if (indicatorModelDto instanceof StudyModelDto) {
                addStudyModel(indicatorModels, indicatorModelDto);
            }
        }
        return indicatorModels.toArray(IndicatorModel[]::new);
    }

    /**
     * Picks the slot from the DTO's representation string. For example, "CANDLE" stores into slot
     * 1 and "LINE" into slot 2, while null or any unlisted value goes to slot 0. A later symbol
     * with the same representation overwrites the earlier one.
     */
    private void updateSymbolModels(SymbolModelDto indicatorModelDto, SymbolModel<?> symbolModel) {
        String symbolRepresentation = indicatorModelDto.getSymbolRepresentation();
        if (symbolRepresentation != null) {
            switch (symbolRepresentation) {
                case "AREA" -> symbolModels[3] = symbolModel;
                case "CANDLE" -> symbolModels[1] = symbolModel;
                case "HEIKIN_ASHI" -> symbolModels[5] = symbolModel;
                case "HLC_BAR" -> symbolModels[4] = symbolModel;
                case "LINE" -> symbolModels[2] = symbolModel;
                default -> symbolModels[0] = symbolModel;
            }
        } else {
            symbolModels[0] = symbolModel;
        }
    }

    /**
     * Volume DTOs go to the volume mapper outside the try block. Only the generic study mapping is
     * guarded, and when it throws MissingMappingException the warning is logged and nothing is
     * added for that entry.
     */
    private void addStudyModel(List<IndicatorModel> indicatorModels, IndicatorModelDto indicatorModelDto) {
        if (indicatorModelDto instanceof VolumeModelDto) {
            indicatorModels.add(volumeModelMapper.mapDtoToEntity((VolumeModelDto) indicatorModelDto));
        } else {
            try {
                indicatorModels.add(studyModelMapper.mapDtoToEntity((StudyModelDto) indicatorModelDto));
            } catch (MissingMappingException exception) {
                log.warn(exception.getMessage(), exception.getCause());
            }

        }
    }

}
