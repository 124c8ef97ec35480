/*
 * Converts a subgraph between its configuration DTO and its chart model, handing the symbol,
 * study, volume, price-axis and subgraph-configuration parts to mappers built once in the
 * constructor. Loading a DTO rebuilds the indicator list in DTO order. It also records each loaded
 * symbol model into the caller's symbolModels array, in a slot chosen by chart type. Saving walks
 * the model's indicators back into DTOs. Studies whose mapping raises MissingMappingException in
 * the study mapper are logged and left out in both directions, so the rest of the subgraph still
 * maps.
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
import com.fenvetro.dxchartpro.util.BooleanUtils;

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
     * Owned by the caller and written in place by updateSymbolModels, one slot per chart type;
     * writes reach indices 0 to 9, so the array must hold at least ten elements.
     */
    private SymbolModel<?>[] symbolModels;

    public SubgraphModelMapper(ChartSettings chartSettings, Indicators indicators, SymbolModel<?>[] symbolModels) {
        this.chartSettings = chartSettings;
        this.symbolModelMapper = new SymbolModelMapper();
        this.studyModelMapper = new StudyModelMapper(indicators, chartSettings);
        this.priceAxisConfigurationMapper = new PriceAxisConfigurationMapper();
        this.subgraphConfigurationMapper = new SubgraphConfigurationMapper();
        this.volumeModelMapper = new VolumeModelMapper(indicators, chartSettings);
        this.symbolModels = symbolModels;
    }

    @Override
    public SubgraphModel mapDtoToEntity(SubgraphModelDto dto) {
        // When the DTO has a null or empty indicator array, setIndicatorModels is not called and
        // the new model keeps whatever it starts with.
        SubgraphModel subgraphModel = new SubgraphModel();
        IndicatorModelDto[] indicatorModels = dto.getIndicatorModels();
        if (indicatorModels != null && indicatorModels.length > 0) {
            subgraphModel.setIndicatorModels(buildIndicatorModels(indicatorModels));
        }
        // Every subgraph built by this mapper gets the same ChartSettings instance that was passed
        // to the constructor.
        subgraphModel.setChartSettings(chartSettings);
        // Price axis and subgraph configuration are copied only when the DTO has them; otherwise
        // the model keeps its initial values.
        if (dto.getPriceAxisConfiguration() != null) {
            subgraphModel.setPriceAxisConfiguration(
                    priceAxisConfigurationMapper.mapDtoToEntity(dto.getPriceAxisConfiguration()));
        }
        if (dto.getSubgraphConfiguration() != null) {
            subgraphModel.setSubgraphConfiguration(subgraphConfigurationMapper.mapDtoToEntity(
                    dto.getSubgraphConfiguration()));
        }
        return subgraphModel;
    }

    @Override
    public SubgraphModelDto mapEntityToDto(SubgraphModel entity) {
        // The price-axis and subgraph-configuration values go to their mappers as they are, null
        // included, with no checks like those in mapDtoToEntity.
        return new SubgraphModelDto(buildIndicatorModelDtos(entity),
                priceAxisConfigurationMapper.mapEntityToDto(entity.getPriceAxisConfiguration()),
                subgraphConfigurationMapper.mapEntityToDto(entity.getSubgraphConfiguration()));
    }

    /**
     * Symbols are tested before studies, and an indicator that is neither is left out. Studies
     * that fail to map are dropped by addStudyModelDto, so the result can be shorter than the
     * model's array. The loop reads getIndicatorModels() directly, so the entity must hold an
     * array.
     */
    private IndicatorModelDto[] buildIndicatorModelDtos(SubgraphModel entity) {
        IndicatorModel[] indicatorModels = entity.getIndicatorModels();
        List<IndicatorModelDto> indicatorModelDtos = new ArrayList<>();

        for (IndicatorModel indicatorModel : indicatorModels) {
            if (indicatorModel instanceof SymbolModel<?>) {
                indicatorModelDtos.add(symbolModelMapper.mapEntityToDto((SymbolModel<?>) indicatorModel));
            } else if (indicatorModel instanceof StudyModel) {
                addStudyModelDto(indicatorModelDtos, indicatorModel);
            }
        }
        return indicatorModelDtos.toArray(IndicatorModelDto[]::new);
    }

    /**
     * VolumeModel is tested first so it goes to the volume mapper, and every other study goes to
     * the study mapper. A MissingMappingException from either is logged at warn with its cause,
     * and nothing is added for that indicator.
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
     * Keeps DTO order. For example, [symbol CANDLE, study whose mapping is missing, volume] gives
     * a two-element array holding the candle symbol model and the volume model, and
     * symbolModels[1] becomes that symbol model.
     */
    private IndicatorModel[] buildIndicatorModels(IndicatorModelDto[] indicatorModelsDto) {
        List<IndicatorModel> indicatorModels = new ArrayList<>();
        for (IndicatorModelDto indicatorModelDto : indicatorModelsDto) {
            if (indicatorModelDto instanceof SymbolModelDto) {
                // The symbol mapper returns shared per-type instances, so the same object can end
                // up in several subgraphs as well as in symbolModels.
                SymbolModel<?> symbolModel = symbolModelMapper.mapDtoToEntity((SymbolModelDto) indicatorModelDto);
                indicatorModels.add(symbolModel);
                updateSymbolModels((SymbolModelDto) indicatorModelDto, symbolModel);
            } else if (indicatorModelDto instanceof StudyModelDto) {
                addStudyModel(indicatorModels, indicatorModelDto);
            }
        }
        return indicatorModels.toArray(IndicatorModel[]::new);
    }

    private void updateSymbolModels(SymbolModelDto indicatorModelDto, SymbolModel<?> symbolModel) {
        String symbolRepresentation = indicatorModelDto.getSymbolRepresentation();
        if (symbolRepresentation != null) {
            // A switch on a String compares with equals, so the match is case-sensitive.
            switch (symbolRepresentation) {
                case "CANDLE":
                    symbolModels[1] = symbolModel;
                    return;
                case "LINE":
                    symbolModels[2] = symbolModel;
                    return;
                case "AREA":
                    symbolModels[3] = symbolModel;
                    return;
                case "HLC_BAR":
                    symbolModels[4] = symbolModel;
                    return;
                case "HEIKIN_ASHI":
                    symbolModels[5] = symbolModel;
                    return;
                case "RANGE_BAR":
                    if (BooleanUtils.isShowRangeBarChartType()) {
                        symbolModels[6] = symbolModel;
                        return;
                    }
                case "RENKO":
                    if (BooleanUtils.isShowRenkoChartType()) {
                        symbolModels[7] = symbolModel;
                        return;
                    }
                case "TICK":
                    if (BooleanUtils.isShowTickChartType()) {
                        symbolModels[8] = symbolModel;
                        return;
                    }
                case "EQUIVOLUME":
                    if (BooleanUtils.isShowEquivolumeChartType()) {
                        symbolModels[9] = symbolModel;
                        return;
                    }
                    break;
                case "BAR":
                default:
                    break;
            }
            // Slot 0 is the fallback for BAR and for names that have no case of their own.
            symbolModels[0] = symbolModel;
        } else symbolModels[0] = symbolModel;
    }

    /**
     * Volume DTOs are mapped outside the try, so only the study mapper's MissingMappingException
     * is caught here; when it is thrown, the study is logged and skipped.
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
