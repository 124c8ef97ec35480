/*
 * Converts a stored study model DTO into the runtime StudyModel entity and back, handing plots,
 * plot groups, vertical lines, chart bubbles and drawing models to sub-mappers and factories.
 * Going from DTO to entity, it first moves a blacklisted indicator from the DX studies pack to the
 * scripts pack, keeping the original pack name. It then turns plot, selection and settings names
 * into ids by finding the indicator among the available packages. That direction edits the DTO in
 * place and passes its collections on. The entity-to-DTO direction keys each map by description id
 * and looks nothing up.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.api.ApplicationConfigurationApi;
import com.fenvetro.dxchartpro.configuration.chart.IndicatorSubscriptionFactory;
import com.fenvetro.dxchartpro.configuration.chart.dto.ChartBubbleSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.ChartlessIndicatorSubscriptionDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.PlotSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.StudyModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.StudySelectionModelDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.VerticalLineSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.base.PlotGroupSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.exception.MissingMappingException;
import com.fenvetro.dxchartpro.configuration.chart.mapper.base.ConfigurationMapper;
import com.fenvetro.dxchartpro.configuration.chart.util.DtoFieldFactory;
import com.fenvetro.dxchartpro.configuration.chart.util.EntityFieldFactory;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.StudySelectionModel;
import com.fenvetro.dxchartpro.core.indicators.plot.ChartBubbleSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.VerticalLineSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.PlotGroupSettings;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPackageDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorVerticalLineDescription;
import com.fenvetro.dxchartpro.indicator.api.Indicators;
import com.fenvetro.dxchartpro.indicator.api.chartbubbles.IndicatorChartBubbleDescription;
import com.fenvetro.dxchartpro.util.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-call state; package descriptions are fetched from indicators on each lookup, so
 * lookups reflect what indicators returns at that moment.
 */
public class StudyModelMapper implements ConfigurationMapper<StudyModel, StudyModelDto> {

    private static final Logger log = LoggerFactory.getLogger(StudyModelMapper.class);
    /**
     * Built over the same indicators as the lookups below; turns the resolved pack name, indicator
     * id, inputs and plot ids into a subscription.
     */
    private final IndicatorSubscriptionFactory indicatorSubscriptionFactory;
    private final PlotSettingsMapper plotSettingsMapper;
    private final VerticalLineSettingMapper verticalLineSettingMapper;
    private final PlotGroupSettingsMapper plotGroupSettingsMapper;
    private final ChartBubbleSettingsMapper chartBubbleSettingsMapper;

    /**
     * Passed through to the drawing-model factories in both directions; this class does not read
     * it itself.
     */
    private final ChartSettings chartSettings;

    /**
     * Source of the package descriptions used to translate plot, plot group, vertical line and
     * chart bubble names into ids.
     */
    private final Indicators indicators;

    /**
     * Sub-mappers are created here rather than passed in, so each StudyModelMapper has its own
     * instances.
     */
    public StudyModelMapper(Indicators indicators, ChartSettings chartSettings) {
        this.indicators = indicators;
        this.indicatorSubscriptionFactory = new IndicatorSubscriptionFactory(indicators);
        this.plotSettingsMapper = new PlotSettingsMapper();
        this.verticalLineSettingMapper = new VerticalLineSettingMapper();
        this.plotGroupSettingsMapper = new PlotGroupSettingsMapper();
        this.chartSettings = chartSettings;
        this.chartBubbleSettingsMapper = new ChartBubbleSettingsMapper();
    }

    /**
     * Names found in the study selection and in the settings keys are replaced with the matching indicator ids.
     */
    @Override
    public StudyModel mapDtoToEntity(StudyModelDto dto) throws MissingMappingException {
        // Read before the blacklist rewrite below changes the DTO, so later steps can compare the
        // original pack name with the rewritten one and still look the indicator up in its
        // original pack.
        String initialSubscriptionPackName = dto.getChartlessIndicatorSubscriptionDto().getPackName();
        // Must run before the constructor arguments are built: buildSubscriptionModel, setPlots
        // and extractKey read the possibly rewritten pack name and indicator id from the DTO.
        setPackNameAndIdForBlackListedIndicator(dto);
        // Arguments are evaluated left to right, so the subscription plots are resolved before the
        // selection; each step re-reads the DTO, which the line above may already have changed.
        return new StudyModel(
                buildSubscriptionModel(dto, initialSubscriptionPackName),
                buildPlotSettings(dto),
                buildPlotGroupSettings(dto),
                buildVerticalLinesSettings(dto),
                buildStudySelectionModel(dto, initialSubscriptionPackName),
                EntityFieldFactory.buildDrawingModelMap(dto.getDrawingModelDtos(), chartSettings),
                buildChartBubbleSettings(dto)
        );
    }

    @Override
    public StudyModelDto mapEntityToDto(StudyModel entity) throws MissingMappingException {
        // No name lookup is needed here: the plot, plot group, vertical line and chart bubble maps
        // are keyed by their description ids, and the DTO gets the entity's selection collections
        // directly.
        return new StudyModelDto(
                buildSubscription(entity),
                buildPlotSettingsDto(entity),
                buildPlotGroupSettingsDto(entity),
                buildVerticalLinesSettingsDto(entity),
                buildStudySelectionModelDto(entity),
                DtoFieldFactory.buildDrawingModelDtoMap(entity.getDrawingModels(), chartSettings),
                buildChartBubbleSettingsDto(entity));
    }

    /**
     * Does nothing when the DTO has no subscription; otherwise may rewrite its pack name and
     * indicator id in place.
     */
    private void setPackNameAndIdForBlackListedIndicator(StudyModelDto studyModelDto) {
        ChartlessIndicatorSubscriptionDto chartlessIndicatorSubscriptionDto
                = studyModelDto.getChartlessIndicatorSubscriptionDto();

        if (chartlessIndicatorSubscriptionDto != null) {
            setScriptPackNameAndId(chartlessIndicatorSubscriptionDto);
        }
    }


    private void setScriptPackNameAndId(ChartlessIndicatorSubscriptionDto chartlessIndicatorSubscriptionDto) {
        String packName = chartlessIndicatorSubscriptionDto.getPackName();
        String indicatorId = chartlessIndicatorSubscriptionDto.getIndicatorId();

        // Both comparisons ignore case. With pack DX_STUDIES_PACKAGE_NAME and a blacklisted id
        // "X", the DTO ends up with TASTY_SCRIPTS_PACKAGE_NAME and the id "X" followed by
        // TASTY_SCRIPTS_PACKAGE_NAME_SUFFIX; any other pack leaves the DTO unchanged without
        // reading the blacklist.
        if (StringUtils.DX_STUDIES_PACKAGE_NAME.equalsIgnoreCase(packName) && isIndicatorBlackListed(indicatorId)) {
            chartlessIndicatorSubscriptionDto.setPackName(StringUtils.TASTY_SCRIPTS_PACKAGE_NAME);
            chartlessIndicatorSubscriptionDto.setIndicatorId(
                    indicatorId + StringUtils.TASTY_SCRIPTS_PACKAGE_NAME_SUFFIX);
        }
    }


    /**
     * Reads the blacklist on each call and matches ignoring case; a null id matches nothing,
     * because equalsIgnoreCase returns false for null.
     */
    private boolean isIndicatorBlackListed(String indicatorId) {
        return ApplicationConfigurationApi.readBlacklistedIndicators().stream()
                .anyMatch(indicator -> indicator.equalsIgnoreCase(indicatorId));
    }


    /**
     * The DTO's plot set is edited in place by setPlots and that same set is handed to the
     * factory, together with the pack name and id as they stand after the blacklist rewrite.
     */
    private ChartlessIndicatorSubscription buildSubscriptionModel(StudyModelDto dto,
                                                                  String initialSubscriptionPackName) {
        ChartlessIndicatorSubscriptionDto chartlessIndicatorSubscriptionDto
                = dto.getChartlessIndicatorSubscriptionDto();

        Set<String> plots = chartlessIndicatorSubscriptionDto.getPlots();
        setPlots(dto, initialSubscriptionPackName, plots);
        return indicatorSubscriptionFactory
                .createSubscription(chartlessIndicatorSubscriptionDto.getOrder(),
                        chartlessIndicatorSubscriptionDto.getPackName(),
                        chartlessIndicatorSubscriptionDto.getIndicatorId(),
                        chartlessIndicatorSubscriptionDto.getInputValues(),
                        plots);
    }

    /**
     * True only when the pack went from DX_STUDIES_PACKAGE_NAME to TASTY_SCRIPTS_PACKAGE_NAME,
     * which within mapDtoToEntity happens only through setScriptPackNameAndId.
     */
    private boolean initialSubscriptionPackNameChanged(String initialSubsctiptionPackName,
                                                       String currentIndicatorSubscriptionPackName) {
        return StringUtils.TASTY_SCRIPTS_PACKAGE_NAME.equalsIgnoreCase(currentIndicatorSubscriptionPackName)
                && StringUtils.DX_STUDIES_PACKAGE_NAME.equalsIgnoreCase(initialSubsctiptionPackName);
    }

    /**
     * Mutates the given collection, which must therefore accept clear, add and remove. Used for
     * both the subscription plots and the selected plots, so both get the same treatment.
     */
    private void setPlots(StudyModelDto dto, String initialSubscriptionPackName, Collection<String> plots) {
        Collection<IndicatorPackageDescription> packages = indicators.getPackages();

        // After a rewrite the indicator is looked up in the scripts pack under its new suffixed
        // id, and stored names no longer matter: the collection is replaced by every plot id of
        // that indicator, so {"A"} becomes {p1, p2} for an indicator with plots p1 and p2.
        if (initialSubscriptionPackNameChanged(initialSubscriptionPackName,
                dto.getChartlessIndicatorSubscriptionDto().getPackName())) {
            IndicatorDescription indicator = getIndicatorFromStorage(dto, packages,
                    StringUtils.TASTY_SCRIPTS_PACKAGE_NAME);

            // If the scripts pack lacks the indicator, the collection keeps its stored entries
            // unchanged.
            if (indicator != null) {
                plots.clear();
                for (IndicatorPlotDescription plot : indicator.getPlots()) {
                    plots.add(plot.getId());
                }
            }
        } else {
            // Without a rewrite, only entries equal to a plot name are swapped for that plot's id;
            // entries that already are ids, or match nothing, stay as they are.
            IndicatorDescription indicator = getIndicatorFromStorage(dto, packages, initialSubscriptionPackName);

            if (indicator != null) {
                for (IndicatorPlotDescription plot : indicator.getPlots()) {
                    replaceIfExist(plots, plot.getName(), plot.getId());
                }
            }
        }
    }

    /**
     * Pack name and indicator id come from the subscription's pack and indicator objects;
     * collecting plot ids into a set drops repeats.
     */
    private ChartlessIndicatorSubscriptionDto buildSubscription(StudyModel entity) {
        ChartlessIndicatorSubscription indicatorSubscription = entity.getIndicatorSubscription();
        return new ChartlessIndicatorSubscriptionDto(
                indicatorSubscription.getOrder(),
                indicatorSubscription.getPack().getName(),
                indicatorSubscription.getIndicator().getId(),
                buildSubscriptionInputValues(indicatorSubscription),
                indicatorSubscription.getPlots().stream()
                        .map(IndicatorMetadata::getId).collect(Collectors.toSet())
        );
    }

    /**
     * Keys each input value by its input id, putting the values in as they are; if two inputs
     * share an id, the one visited last wins.
     */
    private Map<String, ?> buildSubscriptionInputValues(ChartlessIndicatorSubscription indicatorSubscription) {
        Map<IndicatorInputDescription<?>, ?> inputValues = indicatorSubscription.getInputValues();
        Map<String, Object> inputValuesDto = new HashMap<>();

        for (Map.Entry<IndicatorInputDescription<?>, ?> entry : inputValues.entrySet()) {
            IndicatorInputDescription<?> key = entry.getKey();
            String description = key.getId();
            inputValuesDto.put(description, entry.getValue());
        }
        return inputValuesDto;
    }

    /**
     * Passes the entity's selection collections straight to the DTO, with no name or id
     * translation.
     */
    private StudySelectionModelDto buildStudySelectionModelDto(StudyModel entity) {
        StudySelectionModel selectionModel = entity.getSelectionModel();
        return new StudySelectionModelDto(selectionModel.getSelectedPlots(),
                selectionModel.getSelectedPlotGroups(),
                selectionModel.getSelectedVerticalLines(),
                selectionModel.getSelectedChartBubbles());
    }

    /**
     * Each extractor edits the DTO's own selection collection in place and returns it, so the
     * entity receives those same edited collections.
     */
    private StudySelectionModel buildStudySelectionModel(StudyModelDto dto,
                                                         String initialSubscriptionPackName) {
        StudySelectionModelDto selectionModelDto = dto.getSelectionModel();
        StudySelectionModel studySelectionModel = new StudySelectionModel();

        Collection<String> plots = extractStudySelectionModelPlots(dto, selectionModelDto, initialSubscriptionPackName);
        studySelectionModel.setSelectedPlots(plots);

        Collection<String> plotGroups = extractStudySelectionPlotGroups(dto, selectionModelDto,
                initialSubscriptionPackName);
        studySelectionModel.setSelectedPlotGroups(plotGroups);

        Collection<String> verticalLines
                = extractStudySelectionVerticalLines(dto, selectionModelDto, initialSubscriptionPackName);
        studySelectionModel.setSelectedVerticalLines(verticalLines);

        Collection<String> chartBubbles
                = extractStudySelectionChartBubbles(dto, selectionModelDto, initialSubscriptionPackName);
        studySelectionModel.setSelectedChartBubbles(chartBubbles);
        return studySelectionModel;
    }

    private Collection<String> extractStudySelectionModelPlots(StudyModelDto dto,
                                                               StudySelectionModelDto selectionModelDto,
                                                               String initialSubscriptionPackName) {

        // Goes through setPlots, so after a blacklist rewrite the selected plots become every plot
        // of the scripts indicator when it is found, the same as the subscription plots.
        Collection<String> plots = selectionModelDto.getSelectedPlots();
        setPlots(dto, initialSubscriptionPackName, plots);
        return plots;
    }

    private Collection<String> extractStudySelectionPlotGroups(StudyModelDto dto,
                                                               StudySelectionModelDto selectionModelDto,
                                                               String initialSubscriptionPackName) {

        Collection<String> plotGroups = selectionModelDto.getSelectedPlotGroups();
        Collection<IndicatorPackageDescription> packages = indicators.getPackages();
        // Unlike setPlots there is no rewrite branch: the lookup always uses the original pack
        // name with the DTO's current indicator id.
        IndicatorDescription indicator = getIndicatorFromStorage(dto, packages, initialSubscriptionPackName);

        if (indicator != null) {
            for (IndicatorPlotGroupDescription plotGroup : indicator.getPlotGroups()) {
                replaceIfExist(plotGroups, plotGroup.getName(), plotGroup.getId());
            }
        }

        return plotGroups;
    }

    private Collection<String> extractStudySelectionVerticalLines(StudyModelDto dto,
                                                               StudySelectionModelDto selectionModelDto,
                                                               String initialSubscriptionPackName) {

        Collection<String> verticalLines = selectionModelDto.getSelectedVerticalLines();
        Collection<IndicatorPackageDescription> packages = indicators.getPackages();
        // Same lookup as for plot groups; names of the indicator's vertical lines are replaced by
        // their ids.
        IndicatorDescription indicator = getIndicatorFromStorage(dto, packages, initialSubscriptionPackName);

        if (indicator != null) {
            for (IndicatorVerticalLineDescription vLine : indicator.getVerticalLines()) {
                replaceIfExist(verticalLines, vLine.getName(), vLine.getId());
            }
        }

        return verticalLines;
    }

    private Collection<String> extractStudySelectionChartBubbles(StudyModelDto dto,
                                                                  StudySelectionModelDto selectionModelDto,
                                                                  String initialSubscriptionPackName) {

        Collection<String> chartBubbles = selectionModelDto.getSelectedChartBubbles();
        Collection<IndicatorPackageDescription> packages = indicators.getPackages();
        // Same lookup again for chart bubbles; when the indicator is not found the stored
        // selection is returned untouched.
        IndicatorDescription indicator = getIndicatorFromStorage(dto, packages, initialSubscriptionPackName);

        if (indicator != null) {
            for (IndicatorChartBubbleDescription chartBubble : indicator.getChartBubbles()) {
                replaceIfExist(chartBubbles, chartBubble.getName(), chartBubble.getId());
            }
        }

        return chartBubbles;
    }

    /**
     * Matching is exact and case sensitive. Removing then adding means a list loses the name's
     * position, with the id appended at the end, and a set that already holds the id shrinks by
     * one; ["Close", "a"] with name "Close" and id "c1" becomes ["a", "c1"].
     */
    private void replaceIfExist(Collection<String> studySelection, String name, String id) {
        if (studySelection.contains(name)) {
            studySelection.remove(name);
            studySelection.add(id);
        }
    }

    /**
     * Returns null when no package name matches ignoring case; otherwise the result of
     * findIndicator for the DTO's current indicator id. The loop does not stop at a match, so if
     * several packages share the name the last one decides.
     */
    @Nullable
    private IndicatorDescription getIndicatorFromStorage(StudyModelDto dto,
                                                         Collection<IndicatorPackageDescription> packages,
                                                         String indicatorPackage) {
        IndicatorDescription indicator = null;
        for (IndicatorPackageDescription pack : packages) {

            if (pack.getName().equalsIgnoreCase(indicatorPackage)) {
                indicator = pack.findIndicator(dto.getChartlessIndicatorSubscriptionDto().getIndicatorId());
            }
        }
        return indicator;
    }

    /**
     * Keys are copied unchanged, not translated from names. A missing DTO map gives an empty map,
     * and an entry the sub-mapper maps to null is left out and logged instead of stored.
     */
    private Map<String, PlotGroupSettings> buildPlotGroupSettings(StudyModelDto dto)
            throws MissingMappingException {
        Map<String, PlotGroupSettingsDto> plotGroupSettingsDtoMap = dto.getPlotGroupSettings();
        Map<String, PlotGroupSettings> plotGroupsSettingsMap = new HashMap<>();
        if (plotGroupSettingsDtoMap != null) {
            for (Map.Entry<String, PlotGroupSettingsDto> entry : plotGroupSettingsDtoMap.entrySet()) {
                String key = entry.getKey();
                PlotGroupSettings plotGroupSettings = plotGroupSettingsMapper.mapDtoToEntity(entry.getValue());
                if (plotGroupSettings != null) {
                    plotGroupsSettingsMap.put(key, plotGroupSettings);
                } else {
                    log.warn("Cannot add null input value to PlotGroupSettings map. " +
                            "Check mapping for {}", entry.getValue());
                }
            }
        }
        return plotGroupsSettingsMap;
    }

    /**
     * Keys become the plot group description ids; a null settings map gives an empty map, and null
     * results from the sub-mapper are skipped with a warning.
     */
    private Map<String, PlotGroupSettingsDto> buildPlotGroupSettingsDto(StudyModel entity)
            throws MissingMappingException {
        Map<IndicatorPlotGroupDescription, PlotGroupSettings> plotGroupsSettingsMap
                = entity.getPlotGroupsSettings();
        Map<String, PlotGroupSettingsDto> plotGroupsSettingsDtoMap = new HashMap<>();

        if (plotGroupsSettingsMap != null) {
            for (Map.Entry<IndicatorPlotGroupDescription, PlotGroupSettings> entry
                    : plotGroupsSettingsMap.entrySet()) {

                IndicatorPlotGroupDescription key = entry.getKey();

                PlotGroupSettingsDto plotGroupSettingsDto
                        = plotGroupSettingsMapper.mapEntityToDto(entry.getValue());

                if (plotGroupSettingsDto != null) {
                    plotGroupsSettingsDtoMap.put(key.getId(), plotGroupSettingsDto);
                } else {
                    log.warn("Cannot add null input value to PlotGroupSettings map. "
                            + "Check mapping for {}", entry.getValue());
                }
            }
        }
        return plotGroupsSettingsDtoMap;
    }

    /**
     * Two descriptions with the same id are merged by keeping the later one; a null from the
     * sub-mapper is not skipped as in the loops, since Collectors.toMap rejects null values with
     * NullPointerException.
     */
    private Map<String, PlotSettingsDto> buildPlotSettingsDto(StudyModel entity) {
        Map<IndicatorPlotDescription, PlotSettings> plotsSettings = entity.getPlotsSettings();
        return plotsSettings.entrySet().stream()
                .collect(Collectors.toMap(entry -> entry.getKey().getId(),
                        entry -> plotSettingsMapper.mapEntityToDto(entry.getValue()), (a, b) -> b));
    }

    /**
     * Keys are kept exactly as stored in the DTO; since they come from a map they are already
     * unique, so the merge function never fires.
     */
    private Map<String, PlotSettings> buildPlotSettings(StudyModelDto dto) {
        return dto.getPlotSettings().entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey,
                        entry -> plotSettingsMapper.mapDtoToEntity(entry.getValue()), (a, b) -> b));

    }

    /**
     * Keys become vertical line description ids; a null map gives an empty result, and a later
     * entry with an id already present overwrites the earlier one.
     */
    private Map<String, VerticalLineSettingsDto> buildVerticalLinesSettingsDto(StudyModel entity) {
        Map<IndicatorVerticalLineDescription, VerticalLineSettings> verticalLinesSettings
                = entity.getVerticalLinesSettings();
        Map<String, VerticalLineSettingsDto> verticalLinesSettingsDto = new HashMap<>();

        if (verticalLinesSettings != null) {
            for (Map.Entry<IndicatorVerticalLineDescription, VerticalLineSettings> entry
                    : verticalLinesSettings.entrySet()) {
                IndicatorVerticalLineDescription key = entry.getKey();
                verticalLinesSettingsDto.put(key.getId(),
                        verticalLineSettingMapper.mapEntityToDto(entry.getValue()));
            }
        }
        return verticalLinesSettingsDto;
    }

    private Map<String, VerticalLineSettings> buildVerticalLinesSettings(StudyModelDto dto) {
        Map<String, VerticalLineSettingsDto> verticalLineSettingsDto = dto.getVerticalLineSettings();
        Map<String, VerticalLineSettings> verticalLinesSettings = new HashMap<>();

        if (verticalLineSettingsDto != null) {
            for (Map.Entry<String, VerticalLineSettingsDto> entry : verticalLineSettingsDto.entrySet()) {
                // Stored keys may be names; extractKey turns a name into its id, so two DTO keys
                // that resolve to the same id leave only the one visited last.
                String key = extractKey(dto, entry.getKey(), IndicatorDescription::getVerticalLines);

                verticalLinesSettings.put(key,
                        verticalLineSettingMapper.mapDtoToEntity(entry.getValue()));
            }
        }
        return verticalLinesSettings;
    }

    /**
     * Same shape as buildVerticalLinesSettingsDto for chart bubbles: keyed by description id,
     * empty when the entity's map is null.
     */
    private Map<String, ChartBubbleSettingsDto> buildChartBubbleSettingsDto(StudyModel entity) {
        Map<IndicatorChartBubbleDescription, ChartBubbleSettings> chartBubbleSettings
                = entity.getChartBubblesSettings();
        Map<String, ChartBubbleSettingsDto> chartBubbleSettingsDto = new HashMap<>();

        if (chartBubbleSettings != null) {
            for (Map.Entry<IndicatorChartBubbleDescription, ChartBubbleSettings> entry
                    : chartBubbleSettings.entrySet()) {
                IndicatorChartBubbleDescription key = entry.getKey();
                chartBubbleSettingsDto.put(key.getId(),
                        chartBubbleSettingsMapper.mapEntityToDto(entry.getValue()));
            }
        }
        return chartBubbleSettingsDto;
    }

    private Map<String, ChartBubbleSettings> buildChartBubbleSettings(StudyModelDto dto) {
        Map<String, ChartBubbleSettingsDto> chartBubbleSettingsDto = dto.getChartBubbleSettings();
        Map<String, ChartBubbleSettings> chartBubbleSettings = new HashMap<>();

        if (chartBubbleSettingsDto != null) {
            for (Map.Entry<String, ChartBubbleSettingsDto> entry : chartBubbleSettingsDto.entrySet()) {
                // Chart bubble keys get the same name-to-id translation as vertical lines.
                String key = extractKey(dto, entry.getKey(), IndicatorDescription::getChartBubbles);

                chartBubbleSettings.put(key,
                        chartBubbleSettingsMapper.mapDtoToEntity(entry.getValue()));
            }
        }
        return chartBubbleSettings;
    }

    /**
     * Returns the id of the first item, in the list the extractor picks out of the indicator,
     * whose name equals the key ignoring case; otherwise the key unchanged. Key "upper" with an
     * item named "Upper" and id "u1" gives "u1".
     */
    private String extractKey(StudyModelDto dto, String key,
                              Function<IndicatorDescription, List<? extends IndicatorMetadata>> extractor) {
        Collection<IndicatorPackageDescription> packages = indicators.getPackages();
        // This reads the DTO's pack name as it is now, after any blacklist rewrite, so a rewritten
        // study is looked up in the scripts pack under its suffixed id, unlike the selection
        // extractors, which use the pack name captured before the rewrite.
        String initialSubscriptionPackName = dto.getChartlessIndicatorSubscriptionDto().getPackName();
        IndicatorDescription indicator = getIndicatorFromStorage(dto, packages, initialSubscriptionPackName);

        if (indicator != null) {
            for (IndicatorMetadata metaData : extractor.apply(indicator)) {
                if (metaData.getName().equalsIgnoreCase(key)) {
                    key = metaData.getId();
                    break;
                }
            }
        }
        return key;
    }
}
