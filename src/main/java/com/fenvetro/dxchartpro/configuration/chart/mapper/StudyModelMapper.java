/*
 * Converts a chart study between its stored DTO form and the runtime StudyModel, in both
 * directions. On the way in, the DTO's subscription may first be moved from the StudyModel package
 * to the scripts package when its indicator is on the blacklist. The mapper then looks up the
 * indicator description in the Indicators catalog to turn stored names into ids for plots,
 * selections and per-element settings, and builds the subscription through
 * IndicatorSubscriptionFactory. On the way out, maps keyed by description are flattened to maps
 * keyed by id, and nested settings pass through the sub-mappers for each kind. Input DTO
 * collections are changed in place, and the pack name read before the rewrite is passed to the
 * builders that need it.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.configuration.api.ApplicationConfigurationApi;
import com.fenvetro.dxchartpro.configuration.chart.IndicatorSubscriptionFactory;
import com.fenvetro.dxchartpro.configuration.chart.dto.ChartBubbleSettingsDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.ChartProfileSettingsDto;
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
import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.bubble.ChartBubbleSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.group.PlotGroupSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.profile.ChartProfileSettings;
import com.fenvetro.dxchartpro.core.indicators.plot.verticallines.VerticalLineSettings;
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
import com.fenvetro.dxchartpro.indicator.api.profiles.IndicatorChartProfileDescription;
import com.fenvetro.dxchartpro.util.StringUtils;

import java.util.Collection;
import java.util.Collections;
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
 * Holds no state per call; every field is set once in the constructor and shared by both mapping
 * directions.
 */
public class StudyModelMapper implements ConfigurationMapper<StudyModel, StudyModelDto> {

    private static final Logger log = LoggerFactory.getLogger(StudyModelMapper.class);
    private final IndicatorSubscriptionFactory indicatorSubscriptionFactory;
    private final PlotSettingsMapper plotSettingsMapper;
    private final VerticalLineSettingMapper verticalLineSettingMapper;
    private final PlotGroupSettingsMapper plotGroupSettingsMapper;
    private final ChartBubbleSettingsMapper chartBubbleSettingsMapper;
    private final ChartProfileSettingsMapper chartProfileSettingsMapper;
    /**
     * Passed only to the drawing-model factories, in both directions.
     */
    private final ChartSettings chartSettings;
    /**
     * Catalog of indicator packages that every name-to-id lookup scans; the subscription factory
     * is built over this same catalog.
     */
    private final Indicators indicators;

    /**
     * Each instance builds its own sub-mappers and subscription factory, so two StudyModelMappers
     * share only the indicators and chartSettings passed in.
     */
    public StudyModelMapper(Indicators indicators, ChartSettings chartSettings) {
        this.indicators = indicators;
        indicatorSubscriptionFactory = new IndicatorSubscriptionFactory(indicators);
        plotSettingsMapper = new PlotSettingsMapper();
        verticalLineSettingMapper = new VerticalLineSettingMapper();
        plotGroupSettingsMapper = new PlotGroupSettingsMapper();
        this.chartSettings = chartSettings;
        chartBubbleSettingsMapper = new ChartBubbleSettingsMapper();
        chartProfileSettingsMapper = new ChartProfileSettingsMapper();
    }

    /**
     * Builds a StudyModel from a DTO and changes that DTO along the way: its subscription pack
     * name, indicator id and plot set, and its selection collections, may all be rewritten. The
     * same DTO is not left in its input state after the call.
     */
    @Override
    public StudyModel mapDtoToEntity(StudyModelDto studyModelDto) throws MissingMappingException {
        // Must be read before the blacklist rewrite below, because that rewrite overwrites the
        // pack name. The builders compare this saved value with the current one to tell whether
        // the rewrite happened.
        String initialSubscriptionPackName = studyModelDto.getChartlessIndicatorSubscriptionDto().getPackName();
        // Runs before any builder, so buildSubscriptionModel and extractKey already see the
        // rewritten pack name and suffixed indicator id.
        setPackNameAndIdForBlackListedIndicator(studyModelDto);

        // Arguments are positional, so their order must match the StudyModel constructor; the last
        // three slots always receive empty maps from this mapper.
        return new StudyModel(
                buildSubscriptionModel(studyModelDto, initialSubscriptionPackName),
                buildPlotSettings(studyModelDto),
                buildPlotGroupSettings(studyModelDto),
                buildVerticalLinesSettings(studyModelDto),
                buildStudySelectionModel(studyModelDto, initialSubscriptionPackName),
                EntityFieldFactory.buildDrawingModelMap(studyModelDto.getDrawingModelDtos(), chartSettings),
                buildChartBubbleSettings(studyModelDto),
                buildChartProfileSettings(studyModelDto),
                Collections.emptyMap(),
                Collections.emptyMap(),
                Collections.emptyMap()
        );
    }

    /**
     * Entity-to-DTO direction: no catalog lookups are made here, because every key is taken
     * straight from a description's id.
     */
    @Override
    public StudyModelDto mapEntityToDto(StudyModel studyModel) throws MissingMappingException {
        return new StudyModelDto(
                buildSubscription(studyModel),
                buildPlotSettingsDto(studyModel),
                buildPlotGroupSettingsDto(studyModel),
                buildVerticalLinesSettingsDto(studyModel),
                buildStudySelectionModelDto(studyModel),
                DtoFieldFactory.buildDrawingModelDtoMap(studyModel.getDrawingModels(), chartSettings),
                buildChartBubbleSettingsDto(studyModel),
                buildChartProfileSettingsDto(studyModel)
        );
    }

    /**
     * Entry point of the blacklist rewrite; a DTO without a subscription is left as is.
     */
    private static void setPackNameAndIdForBlackListedIndicator(StudyModelDto studyModelDto) {
        ChartlessIndicatorSubscriptionDto chartlessIndicatorSubscriptionDto = studyModelDto.getChartlessIndicatorSubscriptionDto();
        if (chartlessIndicatorSubscriptionDto != null) {
            setScriptPackNameAndId(chartlessIndicatorSubscriptionDto);
        }
    }

    /**
     * Moves a blacklisted indicator from the StudyModel package to the scripts package and gives
     * it the scripts id suffix. For example, pack DX_STUDIES_PACKAGE_NAME (any case) with a
     * blacklisted id "X" becomes pack TASTY_SCRIPTS_PACKAGE_NAME with id "X" followed by
     * TASTY_SCRIPTS_PACKAGE_NAME_SUFFIX. Any other pack, including null, is left unchanged.
     */
    private static void setScriptPackNameAndId(ChartlessIndicatorSubscriptionDto chartlessIndicatorSubscriptionDto) {
        String packName = chartlessIndicatorSubscriptionDto.getPackName();
        String indicatorId = chartlessIndicatorSubscriptionDto.getIndicatorId();
        // Calling equalsIgnoreCase on the constant makes a null packName compare false instead of
        // throwing.
        if (StringUtils.DX_STUDIES_PACKAGE_NAME.equalsIgnoreCase(packName) && isIndicatorBlackListed(indicatorId)) {
            chartlessIndicatorSubscriptionDto.setPackName(StringUtils.TASTY_SCRIPTS_PACKAGE_NAME);
            chartlessIndicatorSubscriptionDto.setIndicatorId(indicatorId + StringUtils.TASTY_SCRIPTS_PACKAGE_NAME_SUFFIX);
        }
    }

    /**
     * Reads the blacklist from ApplicationConfigurationApi on every call and compares ids without
     * regard to case.
     */
    private static boolean isIndicatorBlackListed(String indicatorId) {
        return ApplicationConfigurationApi.readBlacklistedIndicators().stream()
            .anyMatch(indicator -> indicator.equalsIgnoreCase(indicatorId));
    }

    /**
     * The plot set taken from the DTO is the same object that setPlots edits and that is then
     * handed to the factory. The DTO's own plot set therefore ends up holding the translated ids.
     */
    private ChartlessIndicatorSubscription buildSubscriptionModel(StudyModelDto studyModelDto,
                                                                  String initialSubscriptionPackName) {
        ChartlessIndicatorSubscriptionDto chartlessIndicatorSubscriptionDto = studyModelDto.getChartlessIndicatorSubscriptionDto();

        Set<String> plots = chartlessIndicatorSubscriptionDto.getPlots();
        setPlots(studyModelDto, initialSubscriptionPackName, plots);

        // Uses the pack name and indicator id as they stand after the blacklist rewrite, not the
        // saved initial pack name.
        return indicatorSubscriptionFactory.createSubscription(
                chartlessIndicatorSubscriptionDto.getOrder(),
                chartlessIndicatorSubscriptionDto.getPackName(),
                chartlessIndicatorSubscriptionDto.getIndicatorId(),
                chartlessIndicatorSubscriptionDto.getInputValues(),
                plots
        );
    }

    /**
     * True exactly in the case the blacklist rewrite produces: the pack now equals
     * TASTY_SCRIPTS_PACKAGE_NAME while it was DX_STUDIES_PACKAGE_NAME before. Both checks call
     * equalsIgnoreCase on constants, so null names yield false.
     */
    private static boolean initialSubscriptionPackNameChanged(String initialSubscriptionPackName,
                                                              String currentIndicatorSubscriptionPackName) {
        return StringUtils.TASTY_SCRIPTS_PACKAGE_NAME.equalsIgnoreCase(currentIndicatorSubscriptionPackName)
               && StringUtils.DX_STUDIES_PACKAGE_NAME.equalsIgnoreCase(initialSubscriptionPackName);
    }

    /**
     * Edits plots in place and has two modes. After a blacklist rewrite, the stored entries are
     * thrown away and replaced with every plot id of the indicator found in the scripts package.
     * Otherwise each stored entry that equals a plot's name is swapped for that plot's id. If the
     * indicator is not found, the collection is left untouched in either mode.
     */
    private void setPlots(StudyModelDto studyModelDto, String initialSubscriptionPackName, Collection<String> plots) {
        Collection<IndicatorPackageDescription> packages = indicators.getPackages();
        if (initialSubscriptionPackNameChanged(initialSubscriptionPackName, studyModelDto
                .getChartlessIndicatorSubscriptionDto().getPackName())) {
            // Looks up the indicator by the DTO's current, already suffixed, indicator id.
            IndicatorDescription indicator = getIndicatorFromStorage(studyModelDto, packages, StringUtils.TASTY_SCRIPTS_PACKAGE_NAME);
            if (indicator != null) {
                // Clears only when the indicator was found, so a failed lookup keeps the original
                // entries rather than leaving an empty set.
                plots.clear();
                for (IndicatorPlotDescription plot : indicator.getPlots()) {
                    plots.add(plot.getId());
                }
            }
        } else {
            // With no rewrite the initial and current pack names are equal, so this lookup uses
            // the subscription's real package.
            IndicatorDescription indicator = getIndicatorFromStorage(studyModelDto, packages, initialSubscriptionPackName);
            if (indicator != null) {
                for (IndicatorPlotDescription plot : indicator.getPlots()) {
                    replaceIfExist(plots, plot.getName(), plot.getId());
                }
            }
        }
    }

    /**
     * Reverses buildSubscriptionModel: the pack and indicator are written back as their name and
     * id, and plots as a set of ids.
     */
    private static ChartlessIndicatorSubscriptionDto buildSubscription(StudyModel studyModel) {
        ChartlessIndicatorSubscription indicatorSubscription = studyModel.getIndicatorSubscription();
        return new ChartlessIndicatorSubscriptionDto(
                indicatorSubscription.getOrder(),
                indicatorSubscription.getPack().getName(),
                indicatorSubscription.getIndicator().getId(),
                buildSubscriptionInputValues(indicatorSubscription),
                indicatorSubscription.getPlots().stream().map(IndicatorMetadata::getId).collect(Collectors.toSet())
        );
    }

    /**
     * Rekeys input values by each input description's id. Two descriptions with the same id would
     * collapse into one entry, and which value survives depends on the source map's iteration
     * order.
     */
    private static Map<String, ?> buildSubscriptionInputValues(ChartlessIndicatorSubscription indicatorSubscription) {
        Map<IndicatorInputDescription<?>, ?> inputValues = indicatorSubscription.getInputValues();
        Map<String, Object> inputValuesDto = new HashMap<>();
        for (Map.Entry<IndicatorInputDescription<?>, ?> entry : inputValues.entrySet()) {
            IndicatorInputDescription<?> key = entry.getKey();
            String id = key.getId();
            inputValuesDto.put(id, entry.getValue());
        }
        return inputValuesDto;
    }

    /**
     * Copies the five selection collections into the DTO by reference, without any name or id
     * translation.
     */
    private static StudySelectionModelDto buildStudySelectionModelDto(StudyModel studyModel) {
        StudySelectionModel selectionModel = studyModel.getSelectionModel();
        return new StudySelectionModelDto(
                selectionModel.getSelectedPlots(),
                selectionModel.getSelectedPlotGroups(),
                selectionModel.getSelectedVerticalLines(),
                selectionModel.getSelectedChartBubbles(),
                selectionModel.getSelectedChartProfiles()
        );
    }

    /**
     * Each selection kind is translated separately, and each kind repeats its own catalog lookup.
     */
    private StudySelectionModel buildStudySelectionModel(StudyModelDto studyModelDto, String initialSubscriptionPackName) {
        StudySelectionModelDto selectionModelDto = studyModelDto.getSelectionModel();
        StudySelectionModel studySelectionModel = new StudySelectionModel();

        // Plots reuse setPlots, so after a blacklist rewrite the selected plots become all plots
        // of the scripts indicator, whatever was selected before.
        Collection<String> plots = extractStudySelectionModelPlots(studyModelDto, selectionModelDto, initialSubscriptionPackName);
        studySelectionModel.setSelectedPlots(plots);

        // Plot groups, vertical lines, chart bubbles and chart profiles only get name-to-id
        // replacement and never the full reset that plots get.
        Collection<String> plotGroups = extractStudySelectionPlotGroups(studyModelDto, selectionModelDto, initialSubscriptionPackName);
        studySelectionModel.setSelectedPlotGroups(plotGroups);


        Collection<String> verticalLines = extractStudySelectionVerticalLines(studyModelDto, selectionModelDto, initialSubscriptionPackName);
        studySelectionModel.setSelectedVerticalLines(verticalLines);

        Collection<String> chartBubbles = extractStudySelectionChartBubbles(studyModelDto, selectionModelDto, initialSubscriptionPackName);
        studySelectionModel.setSelectedChartBubbles(chartBubbles);

        Collection<String> chartProfiles = extractStudySelectionChartProfiles(studyModelDto, selectionModelDto, initialSubscriptionPackName);
        studySelectionModel.setSelectedChartProfiles(chartProfiles);
        return studySelectionModel;
    }

    /**
     * Returns the DTO's own selected-plot collection after editing it in place, not a copy.
     */
    private Collection<String> extractStudySelectionModelPlots(StudyModelDto studyModelDto,
                                                               StudySelectionModelDto selectionModelDto,
                                                               String initialSubscriptionPackName) {
        Collection<String> plots = selectionModelDto.getSelectedPlots();
        setPlots(studyModelDto, initialSubscriptionPackName, plots);
        return plots;
    }

    /**
     * Looks up the saved initial pack name together with the DTO's current indicator id. After a
     * rewrite that id carries the scripts suffix.
     */
    private Collection<String> extractStudySelectionPlotGroups(StudyModelDto studyModelDto,
                                                               StudySelectionModelDto selectionModelDto,
                                                               String initialSubscriptionPackName) {
        Collection<String> plotGroups = selectionModelDto.getSelectedPlotGroups();
        Collection<IndicatorPackageDescription> packages = indicators.getPackages();
        IndicatorDescription indicator = getIndicatorFromStorage(studyModelDto, packages, initialSubscriptionPackName);
        if (indicator != null) {
            for (IndicatorPlotGroupDescription plotGroup : indicator.getPlotGroups()) {
                replaceIfExist(plotGroups, plotGroup.getName(), plotGroup.getId());
            }
        }
        return plotGroups;
    }

    /**
     * Same name-to-id replacement as for plot groups, applied to vertical-line descriptions.
     */
    private Collection<String> extractStudySelectionVerticalLines(StudyModelDto studyModelDto,
                                                                  StudySelectionModelDto selectionModelDto,
                                                                  String initialSubscriptionPackName) {
        Collection<String> verticalLines = selectionModelDto.getSelectedVerticalLines();
        Collection<IndicatorPackageDescription> packages = indicators.getPackages();
        IndicatorDescription indicator = getIndicatorFromStorage(studyModelDto, packages, initialSubscriptionPackName);
        if (indicator != null) {
            for (IndicatorVerticalLineDescription vLine : indicator.getVerticalLines()) {
                replaceIfExist(verticalLines, vLine.getName(), vLine.getId());
            }
        }
        return verticalLines;
    }

    /**
     * Same name-to-id replacement as for plot groups, applied to chart-bubble descriptions.
     */
    private Collection<String> extractStudySelectionChartBubbles(StudyModelDto studyModelDto,
                                                                 StudySelectionModelDto selectionModelDto,
                                                                 String initialSubscriptionPackName) {
        Collection<String> chartBubbles = selectionModelDto.getSelectedChartBubbles();
        Collection<IndicatorPackageDescription> packages = indicators.getPackages();
        IndicatorDescription indicator = getIndicatorFromStorage(studyModelDto, packages, initialSubscriptionPackName);
        if (indicator != null) {
            for (IndicatorChartBubbleDescription chartBubble : indicator.getChartBubbles()) {
                replaceIfExist(chartBubbles, chartBubble.getName(), chartBubble.getId());
            }
        }
        return chartBubbles;
    }

    /**
     * Same name-to-id replacement as for plot groups, applied to chart-profile descriptions.
     */
    private Collection<String> extractStudySelectionChartProfiles(StudyModelDto studyModelDto,
                                                                 StudySelectionModelDto selectionModelDto,
                                                                 String initialSubscriptionPackName) {
        Collection<String> chartProfiles = selectionModelDto.getSelectedChartProfiles();
        Collection<IndicatorPackageDescription> packages = indicators.getPackages();
        IndicatorDescription indicator = getIndicatorFromStorage(studyModelDto, packages, initialSubscriptionPackName);
        if (indicator != null) {
            for (IndicatorChartProfileDescription chartProfile : indicator.getChartProfiles()) {
                replaceIfExist(chartProfiles, chartProfile.getName(), chartProfile.getId());
            }
        }
        return chartProfiles;
    }

    /**
     * Case-sensitive swap. With selection {"Signal"}, name "Signal" and id "sig", the result is
     * {"sig"}; with "signal" nothing changes. On a List, remove drops only the first occurrence,
     * and the id is appended at the end.
     */
    private static void replaceIfExist(Collection<String> studySelection, String name, String id) {
        if (studySelection.contains(name)) {
            studySelection.remove(name);
            studySelection.add(id);
        }
    }

    /**
     * Returns null when no package name matches, or when the matching package does not contain the
     * DTO's current indicator id.
     */
    @Nullable
    private static IndicatorDescription getIndicatorFromStorage(StudyModelDto studyModelDto,
                                                                Collection<IndicatorPackageDescription> packages,
                                                                String indicatorPackage) {
        IndicatorDescription indicator = null;
        for (IndicatorPackageDescription pack : packages) {
            // The loop does not stop at the first match, so when several packages match the name
            // without regard to case, the result comes from the last one, even if that result is
            // null.
            if (pack.getName().equalsIgnoreCase(indicatorPackage)) {
                indicator = pack.findIndicator(studyModelDto.getChartlessIndicatorSubscriptionDto().getIndicatorId());
            }
        }
        return indicator;
    }

    /**
     * A null DTO map gives an empty map. Keys are copied as stored, with no name-to-id
     * translation, unlike the vertical-line, bubble and profile builders.
     */
    private Map<String, PlotGroupSettings> buildPlotGroupSettings(StudyModelDto studyModelDto)
            throws MissingMappingException {
        Map<String, PlotGroupSettingsDto> plotGroupSettingsDtoMap = studyModelDto.getPlotGroupSettings();
        Map<String, PlotGroupSettings> plotGroupsSettingsMap = new HashMap<>();
        if (plotGroupSettingsDtoMap != null) {
            for (Map.Entry<String, PlotGroupSettingsDto> entry : plotGroupSettingsDtoMap.entrySet()) {
                String key = entry.getKey();
                PlotGroupSettings plotGroupSettings = plotGroupSettingsMapper.mapDtoToEntity(entry.getValue());
                // Entries whose sub-mapper result is null are logged and left out, so the result
                // can have fewer entries than the input.
                if (plotGroupSettings != null) {
                    plotGroupsSettingsMap.put(key, plotGroupSettings);
                } else {
                    log.warn("Cannot add null input value to PlotGroupSettings map. Check mapping for {}", entry.getValue());
                }
            }
        }
        return plotGroupsSettingsMap;
    }

    /**
     * Rekeys by each group description's id; two descriptions with the same id would overwrite
     * each other in HashMap order.
     */
    private Map<String, PlotGroupSettingsDto> buildPlotGroupSettingsDto(StudyModel studyModel)
            throws MissingMappingException {
        Map<IndicatorPlotGroupDescription, PlotGroupSettings> plotGroupsSettingsMap = studyModel.getPlotGroupsSettings();
        Map<String, PlotGroupSettingsDto> plotGroupsSettingsDtoMap = new HashMap<>();
        if (plotGroupsSettingsMap != null) {
            for (Map.Entry<IndicatorPlotGroupDescription, PlotGroupSettings> entry : plotGroupsSettingsMap.entrySet()) {
                IndicatorPlotGroupDescription key = entry.getKey();
                PlotGroupSettingsDto plotGroupSettingsDto = plotGroupSettingsMapper.mapEntityToDto(entry.getValue());
                if (plotGroupSettingsDto != null) {
                    // Null mapped settings are skipped here just as in the other direction, so
                    // such entries are lost on a round trip.
                    plotGroupsSettingsDtoMap.put(key.getId(), plotGroupSettingsDto);
                } else {
                    log.warn("Cannot add null input value to PlotGroupSettings map. Check mapping for {}", entry.getValue());
                }
            }
        }
        return plotGroupsSettingsDtoMap;
    }

    /**
     * Unlike the loop-based builders, this has no null guard for the settings map.
     * Collectors.toMap also throws a NullPointerException if the mapper returns null for any
     * value.
     */
    private Map<String, PlotSettingsDto> buildPlotSettingsDto(StudyModel studyModel) {
        Map<IndicatorPlotDescription, PlotSettings> plotsSettings = studyModel.getPlotsSettings();
        // The merge function (a, b) -> b is used when two plot descriptions share an id; the later
        // entry in the source map's iteration order wins.
        return plotsSettings.entrySet().stream().collect(
                Collectors.toMap(
                        entry -> entry.getKey().getId(),
                        entry -> plotSettingsMapper.mapEntityToDto(entry.getValue()),
                        (a, b) -> b
                )
        );
    }

    /**
     * Plot keys are copied as stored. Because source map keys are unique and are not transformed,
     * the merge function here never runs.
     */
    private Map<String, PlotSettings> buildPlotSettings(StudyModelDto studyModel) {
        return studyModel.getPlotSettings().entrySet().stream().collect(
                Collectors.toMap(
                        Map.Entry::getKey,
                        entry -> plotSettingsMapper.mapDtoToEntity(entry.getValue()),
                        (a, b) -> b
                )
        );
    }

    /**
     * A null source map yields an empty map; each vertical-line description is replaced by its id.
     */
    private Map<String, VerticalLineSettingsDto> buildVerticalLinesSettingsDto(StudyModel studyModel) {
        Map<IndicatorVerticalLineDescription, VerticalLineSettings> verticalLinesSettings = studyModel.getVerticalLinesSettings();
        Map<String, VerticalLineSettingsDto> verticalLinesSettingsDto = new HashMap<>();
        if (verticalLinesSettings != null) {
            for (Map.Entry<IndicatorVerticalLineDescription, VerticalLineSettings> entry : verticalLinesSettings.entrySet()) {
                IndicatorVerticalLineDescription key = entry.getKey();
                verticalLinesSettingsDto.put(key.getId(), verticalLineSettingMapper.mapEntityToDto(entry.getValue()));
            }
        }
        return verticalLinesSettingsDto;
    }

    /**
     * Keys are translated from names to ids through extractKey. If two stored keys resolve to the
     * same id, the entry seen later in iteration replaces the earlier one.
     */
    private Map<String, VerticalLineSettings> buildVerticalLinesSettings(StudyModelDto studyModelDto) {
        Map<String, VerticalLineSettingsDto> verticalLineSettingsDto = studyModelDto.getVerticalLineSettings();
        Map<String, VerticalLineSettings> verticalLinesSettings = new HashMap<>();
        if (verticalLineSettingsDto != null) {
            for (Map.Entry<String, VerticalLineSettingsDto> entry : verticalLineSettingsDto.entrySet()) {
                // extractKey repeats the package scan for every entry, so the lookup cost grows
                // with the number of entries times the number of packages.
                String key = extractKey(studyModelDto, entry.getKey(), IndicatorDescription::getVerticalLines);
                verticalLinesSettings.put(key, verticalLineSettingMapper.mapDtoToEntity(entry.getValue()));

            }
        }
        return verticalLinesSettings;
    }

    /**
     * Mirrors buildVerticalLinesSettingsDto for chart bubbles.
     */
    private Map<String, ChartBubbleSettingsDto> buildChartBubbleSettingsDto(StudyModel studyModel) {
        Map<IndicatorChartBubbleDescription, ChartBubbleSettings> chartBubbleSettings = studyModel.getChartBubblesSettings();
        Map<String, ChartBubbleSettingsDto> chartBubbleSettingsDto = new HashMap<>();
        if (chartBubbleSettings != null) {
            for (Map.Entry<IndicatorChartBubbleDescription, ChartBubbleSettings> entry : chartBubbleSettings.entrySet()) {
                IndicatorChartBubbleDescription key = entry.getKey();
                chartBubbleSettingsDto.put(key.getId(), chartBubbleSettingsMapper.mapEntityToDto(entry.getValue()));
            }
        }
        return chartBubbleSettingsDto;
    }

    /**
     * Mirrors buildVerticalLinesSettings for chart bubbles, using the indicator's bubble
     * descriptions for key translation.
     */
    private Map<String, ChartBubbleSettings> buildChartBubbleSettings(StudyModelDto studyModelDto) {
        Map<String, ChartBubbleSettingsDto> chartBubbleSettingsDto = studyModelDto.getChartBubbleSettings();
        Map<String, ChartBubbleSettings> chartBubbleSettings = new HashMap<>();
        if (chartBubbleSettingsDto != null) {
            for (Map.Entry<String, ChartBubbleSettingsDto> entry : chartBubbleSettingsDto.entrySet()) {
                String key = extractKey(studyModelDto, entry.getKey(), IndicatorDescription::getChartBubbles);
                chartBubbleSettings.put(key, chartBubbleSettingsMapper.mapDtoToEntity(entry.getValue()));
            }
        }
        return chartBubbleSettings;
    }

    /**
     * Mirrors buildVerticalLinesSettings for chart profiles, using the indicator's profile
     * descriptions for key translation.
     */
    private Map<String, ChartProfileSettings> buildChartProfileSettings(StudyModelDto studyModelDto) {
        Map<String, ChartProfileSettingsDto> chartProfileSettingsDto = studyModelDto.getChartProfilesSettings();
        Map<String, ChartProfileSettings> chartProfileSettings = new HashMap<>();
        if (chartProfileSettingsDto != null) {
            for (Map.Entry<String, ChartProfileSettingsDto> entry : chartProfileSettingsDto.entrySet()) {
                String key = extractKey(studyModelDto, entry.getKey(), IndicatorDescription::getChartProfiles);
                chartProfileSettings.put(key, chartProfileSettingsMapper.mapDtoToEntity(entry.getValue()));
            }
        }
        return chartProfileSettings;
    }

    /**
     * Mirrors buildVerticalLinesSettingsDto for chart profiles.
     */
    private Map<String, ChartProfileSettingsDto> buildChartProfileSettingsDto(StudyModel studyModel) {
        Map<IndicatorChartProfileDescription, ChartProfileSettings> chartProfileSettings = studyModel.getChartProfilesSettings();
        Map<String, ChartProfileSettingsDto> chartProfileSettingsDto = new HashMap<>();
        if (chartProfileSettings != null) {
            for (Map.Entry<IndicatorChartProfileDescription, ChartProfileSettings> entry : chartProfileSettings.entrySet()) {
                IndicatorChartProfileDescription key = entry.getKey();
                chartProfileSettingsDto.put(key.getId(), chartProfileSettingsMapper.mapEntityToDto(entry.getValue()));
            }
        }
        return chartProfileSettingsDto;
    }

    /**
     * Turns a stored name into a metadata id for whichever element kind the extractor selects. For
     * example, key "Upper" with a vertical line named "upper" and id "vl1" returns "vl1". A key
     * with no matching name, including one that is already an id, is returned unchanged.
     */
    private String extractKey(StudyModelDto studyModelDto,
                              String key,
                              Function<IndicatorDescription, List<? extends IndicatorMetadata>> extractor) {
        Collection<IndicatorPackageDescription> packages = indicators.getPackages();
        // Uses the current pack name, which already reflects the blacklist rewrite, not the saved
        // initial pack name that the selection extractors use.
        String packName = studyModelDto.getChartlessIndicatorSubscriptionDto().getPackName();
        IndicatorDescription indicator = getIndicatorFromStorage(studyModelDto, packages, packName);
        if (indicator != null) {
            for (IndicatorMetadata metaData : extractor.apply(indicator)) {
                // Matches names without regard to case and stops at the first hit, so when two
                // elements' names differ only by case the earlier one in the list wins.
                if (metaData.getName().equalsIgnoreCase(key)) {
                    key = metaData.getId();
                    break;
                }
            }
        }
        return key;
    }
}
