/*
 * Maps the volume study between its DTO and VolumeModel. Loading passes the DTO's names,
 * attribute, four colours and alpha to the VolumeModel constructor, then builds drawing models
 * through EntityFieldFactory with the shared ChartSettings. Saving copies the same fields back and
 * gets the drawing model DTOs by running the whole model through StudyModelMapper. That call works
 * because VolumeModel is a StudyModel. A MissingMappingException from the study mapping propagates
 * to the caller.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.chart.IndicatorSubscriptionFactory;
import com.fenvetro.dxchartpro.configuration.chart.dto.ChartlessIndicatorSubscriptionDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.StudyModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.VolumeModelDto;
import com.fenvetro.dxchartpro.configuration.chart.exception.MissingMappingException;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.util.EntityFieldFactory;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;
import com.fenvetro.dxchartpro.core.indicators.volume.VolumeModel;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.Indicators;

import java.util.Map;
import java.util.stream.Collectors;

public class VolumeModelMapper implements ConfigurationMapper<VolumeModel, VolumeModelDto> {

    private IndicatorSubscriptionFactory indicatorSubscriptionFactory;
    private IndicatorAttributeMapper indicatorAttributeMapper;
    private ChartColorMapper chartColorMapper;
    private StudyModelMapper studyModelMapper;
    private PlotSettingsMapper plotSettingsMapper;
    private ChartSettings chartSettings;

    /**
     * Builds its own StudyModelMapper rather than sharing the one in SubgraphModelMapper, though
     * both are built from the same Indicators and ChartSettings.
     */
    public VolumeModelMapper(Indicators indicators, ChartSettings chartSettings) {
        indicatorSubscriptionFactory = new IndicatorSubscriptionFactory(indicators);
        indicatorAttributeMapper = new IndicatorAttributeMapper();
        chartColorMapper = new ChartColorMapper();
        studyModelMapper = new StudyModelMapper(indicators, chartSettings);
        plotSettingsMapper = new PlotSettingsMapper();
        this.chartSettings = chartSettings;
    }

    @Override
    public VolumeModel mapDtoToEntity(VolumeModelDto dto) {
        // The package name is the first constructor argument, and mapEntityToDto reads it back
        // through getId, so the two must stay paired. The DTO must be non-null, and each colour
        // goes to ChartColorMapper as it is.
        VolumeModel volumeModel = new VolumeModel(
                dto.getPackageName(),
                dto.getIndicatorName(),
                dto.getIndicatorDescription(),
                indicatorAttributeMapper.mapDtoToEntity(dto.getIndicatorAttribute()),
                chartColorMapper.mapDtoToEntity(dto.getUptickColor()),
                chartColorMapper.mapDtoToEntity(dto.getDowntickColor()),
                chartColorMapper.mapDtoToEntity(dto.getNeutralColor()),
                dto.getAlpha(),
                chartColorMapper.mapDtoToEntity(dto.getInfoboxColor())
        );
        // Drawing models are not among the constructor arguments, so they are set afterwards. They
        // are built with this mapper's ChartSettings.
        volumeModel.setDrawingModels(EntityFieldFactory.buildDrawingModelMap(dto.getDrawingModelDtos(), chartSettings));
        return volumeModel;
    }

    private Map<String, PlotSettings> buildPlotSettings(VolumeModelDto dto) {
        return dto.getPlotSettings().entrySet().stream()
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        entry -> plotSettingsMapper.mapDtoToEntity(entry.getValue()),
                        (first, last) -> last
                ));
    }

    private ChartlessIndicatorSubscription buildSubscriptionModel(StudyModelDto dto) {
        ChartlessIndicatorSubscriptionDto chartlessIndicatorSubscriptionDto = dto.getChartlessIndicatorSubscriptionDto();
        return indicatorSubscriptionFactory.createSubscription(
                chartlessIndicatorSubscriptionDto.getOrder(),
                chartlessIndicatorSubscriptionDto.getPackName(),
                chartlessIndicatorSubscriptionDto.getIndicatorId(),
                chartlessIndicatorSubscriptionDto.getInputValues(),
                chartlessIndicatorSubscriptionDto.getPlots()
        );
    }

    @Override
    public VolumeModelDto mapEntityToDto(VolumeModel entity) throws MissingMappingException {
        VolumeModelDto volumeModelDto = new VolumeModelDto();
        // getId supplies the package name, the counterpart of the first constructor argument used
        // when loading.
        volumeModelDto.setPackageName(entity.getId());
        volumeModelDto.setIndicatorName(entity.getName());
        volumeModelDto.setIndicatorDescription(entity.getDescription());
        volumeModelDto.setIndicatorAttribute(indicatorAttributeMapper.mapEntityToDto(entity.getIndicatorAttribute()));
        volumeModelDto.setUptickColor(chartColorMapper.mapEntityToDto(entity.getUptickColor()));
        volumeModelDto.setDowntickColor(chartColorMapper.mapEntityToDto(entity.getDowntickColor()));
        volumeModelDto.setNeutralColor(chartColorMapper.mapEntityToDto(entity.getNeutralColor()));
        volumeModelDto.setAlpha(entity.getAlpha());
        volumeModelDto.setInfoboxColor(chartColorMapper.mapEntityToDto(entity.getInfoboxColor()));

        // The full study DTO is built only to reuse its drawing model conversion, and its other
        // fields are discarded. If it throws MissingMappingException, this method returns no
        // result and the exception reaches the caller.
        StudyModelDto studyModelDto = studyModelMapper.mapEntityToDto(entity);
        volumeModelDto.setDrawingModelDtos(studyModelDto.getDrawingModelDtos());

        return volumeModelDto;
    }

}
