/*
 * Round-trips chart configurations through ChartConfigurationApi's JSON save and load. Covered are
 * drawings of many types, studies with inputs and plot colours, shortcuts, link mode and chart
 * settings. Further tests cover the lookup order of user file, default file and empty
 * configuration, a drawing of unknown class, a plot saved without marker style, and a regression
 * channel's height. A fixed one-package Indicators source with one study, ma, serves every save
 * and load, so loaded studies can be matched to the same description objects.
 */
package com.fenvetro.dxchartpro.configuration.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dxfeed.glossary.PriceIncrements;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.drawing.*;
import com.fenvetro.dxchartpro.indicator.api.*;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.LinkMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageProvider.DxL10NMessageProvider;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import java.io.FileWriter;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ChartConfigurationApiTest {
    /**
     * Declared above the static block because static initializers run in text order and the block
     * reads this path.
     */
    private static final Path DEFAULT_FILE = Path.of(System.getProperty("java.io.tmpdir"), "default-chart-configuration-test.json");

    static {
        // read once by ChartConfigurationApi when it loads, so it is set before the class is used
        System.setProperty("dxcp.launcher.default.chart.configuration", DEFAULT_FILE.toString());
        // The English message provider is installed before any model in these tests is built.
        L10N.setMessageProvider(new DxL10NMessageProvider("en"));
    }

    /**
     * Declared after the static block: reading this constant may load ChartConfigurationApi, which
     * must happen only once the property is set. Taking the path from the API keeps cleanup on the
     * very file the API writes.
     */
    private static final Path USER_FILE = Path.of(ChartConfigurationApi.USER_CHART_CONFIGURATION_FILE);

    /**
     * An integer input defaulting to 9 and a colour input; the same objects are keys in the
     * expected input-value map.
     */
    private static final IntegerIndicatorInputDescription LENGTH = new IntegerIndicatorInputDescription("len", "Length", "", null, "", 9);
    private static final ColorIndicatorInputDescription TINT = new ColorIndicatorInputDescription("tint", "Tint", "", null, "", ChartColor.valueOf(1, 2, 3));
    /**
     * One double-valued plot, solid blue without markers; this description is also the key into a
     * study's plot settings.
     */
    private static final IndicatorPlotDescription AVG = new IndicatorPlotBuilder("avg", "Avg", "", "").setType(Double.class)
        .setStyle(new IndicatorPlotStyle(ChartColor.valueOf(0, 0, 255), 1, IndicatorPlotMarkerStyle.NO, IndicatorPlotLineStyle.SOLID))
        .toIndicatorPlot();
    /**
     * The package holds one study, ma, that takes both inputs and draws the one plot.
     */
    private static final IndicatorPackageDescription PACK = new IndicatorPackageBuilder("Studies", "Studies", "", "")
        .addIndicators(new IndicatorBuilder("ma", "MA", "", "", "").addInputs(LENGTH, TINT).addPlots(AVG).toIndicator())
        .toIndicatorPackage();
    /**
     * Always offers the same package; listeners are ignored since the package never changes.
     */
    private static final Indicators INDICATORS = new Indicators() {
        public Collection<IndicatorPackageDescription> getPackages() { return List.of(PACK); }
        public void addIndicatorPackageListener(IndicatorPackageListener listener) {}
        public void removeIndicatorPackageListener(IndicatorPackageListener listener) {}
    };

    /**
     * The plot colour is set to the same colour as the tint input, so it is saved in the plot
     * settings as well as in the inputs.
     */
    private static StudyModel study(int length, ChartColor color) {
        StudyModel study = StudyModel.create(new ChartlessIndicatorSubscriptionBuilder(PACK).setIndicator("ma")
            .addInputValue(LENGTH, length).addInputValue(TINT, color).addPlot(AVG).toSubscription());
        study.getPlotsSettings().get(AVG).setColor(color);
        return study;
    }

    /**
     * Writes into a StringBuilder so saved texts can be compared as strings.
     */
    private static String save(ChartConfiguration configuration) throws Exception {
        StringBuilder json = new StringBuilder();
        ChartConfigurationApi.saveChartConfiguration(json, configuration, INDICATORS);
        return json.toString();
    }

    /**
     * Reads from a string; the last argument is passed as null.
     */
    private static ChartConfiguration load(String json) {
        return ChartConfigurationApi.loadChartConfiguration(INDICATORS, new StringReader(json), null);
    }

    private static ChartConfiguration withSymbol(String symbol) {
        ChartConfiguration configuration = new ChartConfiguration();
        configuration.setSymbol(symbol);
        return configuration;
    }

    @Test
    void drawingsStudiesColoursShortcutsLinkAndLayoutComeBack() throws Exception {
        ChartConfiguration configuration = new ChartConfiguration();
        ChartSettings settings = configuration.getChartSettings();
        // One class per drawing type, each built through a constructor taking ChartSettings; the
        // loaded list must come back in this order.
        List<Class<?>> types = List.of(ArcModel.class, ArrowModel.class, ChannelModel.class, CurveModel.class, CycleBracketsModel.class,
            DatePriceRangeModel.class, DateRangeModel.class, DisjointAngleModel.class, DownArrowModel.class, ExtendedLineModel.class,
            FibExtensionsModel.class, FibRaysModel.class, FibRetracementModel.class, FibTimeExtensionsModel.class,
            FibTimeRatiosModel.class, FibTimeSeriesModel.class, FibonacciCirclesModel.class, FibonacciSpiralModel.class,
            FlatTopBottomModel.class, GainLossLineModel.class, HorizontalRayModel.class, InscribedOvalModel.class, OvalModel.class,
            ParallelLinesModel.class, PitchforkModel.PitchforkModifiedSchiffModel.class, PitchforkModel.PitchforkOriginalModel.class,
            PitchforkModel.PitchforkSchiffModel.class, PriceLabelModel.class, PriceLevelModel.class, PriceRangeModel.class,
            RangeVolumeProfileModel.class, RayModel.class, RectangleModel.class, RegressionChannelModel.class,
            RegressionTrendModel.class, TextNoteModel.class, TimeLevelModel.class, TrendLineModel.class, TriangleModel.class,
            UpArrowModel.class);
        List<DrawingModel> drawings = new ArrayList<>();
        for (Class<?> type : types) {
            DrawingModel drawing = (DrawingModel) type.getConstructor(ChartSettings.class).newInstance(settings);
            // The red part of each colour is the drawing's position in the list, so drawing 5 must
            // load as (5, 100, 200).
            if (drawing instanceof Colorable) {
                ((Colorable) drawing).setColor(ChartColor.valueOf(drawings.size(), 100, 200));
            }
            // Drawings with a background get a highlighter whose colour also holds the position,
            // so each one differs.
            if (drawing instanceof DrawingWithBackground) {
                ((DrawingWithBackground) drawing).setBackground(new HighlighterModel(true, 60, ChartColor.valueOf(drawings.size(), 0, 90)));
            }
            drawings.add(drawing);
        }
        configuration.setDrawingModels(Map.of("AAPL", drawings));
        SubgraphModel pane = new SubgraphModel();
        // The pane holds the first symbol model followed by two studies, so the length-50 green
        // study sits at index 2.
        pane.setIndicatorModels(configuration.getSymbolModels()[0], study(20, ChartColor.valueOf(255, 0, 0)), study(50, ChartColor.valueOf(0, 255, 0)));
        configuration.setSubgraphModels(pane);
        configuration.changePriceIncrement(PriceIncrements.valueOf("0.01"));
        configuration.setShortcuts(Map.of("zoomIn", "ctrl PLUS"));
        configuration.setLinkMode(LinkMode.GROUP2);
        settings.setTopPadding(33);
        settings.setShowSessionBreaks(true);

        String saved = save(configuration);
        ChartConfiguration loaded = load(saved);

        // Saving the loaded configuration must give the same text, which checks every saved field,
        // price increment and session breaks included, without listing them.
        assertEquals(saved, save(loaded));
        List<DrawingModel> loadedDrawings = loaded.getDrawingModels().get("AAPL");
        assertEquals(types, loadedDrawings.stream().map(Object::getClass).toList());
        assertEquals(ChartColor.valueOf(5, 100, 200), ((Colorable) loadedDrawings.get(5)).getColor());
        StudyModel study = (StudyModel) loaded.getSubgraphModels()[0].getIndicatorModels()[2];
        // The loaded study must point at the very indicator object in PACK, found again by its id.
        assertSame(PACK.findIndicator("ma"), study.getIndicatorSubscription().getIndicator());
        assertEquals(Map.of(LENGTH, 50, TINT, ChartColor.valueOf(0, 255, 0)), study.getIndicatorSubscription().getInputValues());
        assertEquals(ChartColor.valueOf(0, 255, 0), study.getPlotsSettings().get(AVG).getColor());
        assertEquals(Map.of("zoomIn", "ctrl PLUS"), loaded.getShortcuts());
        assertEquals(LinkMode.GROUP2, loaded.getLinkMode());
        assertEquals(33, loaded.getChartSettings().getTopPadding());
    }

    @Test
    void loadsWorkingFolderFileElseDefaultFileElseEmpty() throws Exception {
        try {
            // Without a writer the configuration goes to the user file in the working folder.
            ChartConfigurationApi.saveChartConfiguration(withSymbol("IBM"), INDICATORS);
            // The default file is written by hand at the path named by the property.
            try (FileWriter writer = new FileWriter(DEFAULT_FILE.toFile())) {
                ChartConfigurationApi.saveChartConfiguration(writer, withSymbol("MSFT"), INDICATORS);
            }
            // With both files present the user file wins.
            assertEquals("IBM", ChartConfigurationApi.loadChartConfiguration(INDICATORS).getSymbol());
            Files.delete(USER_FILE);
            // Without the user file the default file is read.
            assertEquals("MSFT", ChartConfigurationApi.loadChartConfiguration(INDICATORS).getSymbol());
            Files.delete(DEFAULT_FILE);
            // With neither file the result is an empty configuration with no symbol.
            assertNull(ChartConfigurationApi.loadChartConfiguration(INDICATORS).getSymbol());
        } finally {
            // Runs even when an assertion fails, so later runs start with neither file.
            Files.deleteIfExists(USER_FILE);
            Files.deleteIfExists(DEFAULT_FILE);
        }
    }

    @Test
    void drawingOfUnknownClassIsSkipped() throws Exception {
        ChartConfiguration configuration = new ChartConfiguration();
        configuration.setDrawingModels(Map.of("AAPL", List.of(new TrendLineModel(configuration.getChartSettings()))));
        // Inserts, before the trend line, an entry whose class name has no registered drawing; the
        // replace depends on the saved JSON's exact spacing.
        String json = save(configuration).replace("\"AAPL\": [", "\"AAPL\": [{\"className\": \"SpiralOfDoomModelDto\"}, ");

        List<DrawingModel> drawings = load(json).getDrawingModels().get("AAPL");

        // Loading drops the unknown entry instead of failing, leaving just the trend line.
        assertEquals(1, drawings.size());
        assertInstanceOf(TrendLineModel.class, drawings.get(0));
    }

    @Test
    void studyPlotSavedWithoutMarkerStyleLoads() throws Exception {
        ChartConfiguration configuration = new ChartConfiguration();
        SubgraphModel pane = new SubgraphModel();
        pane.setIndicatorModels(configuration.getSymbolModels()[0], study(20, ChartColor.valueOf(255, 0, 0)));
        configuration.setSubgraphModels(pane);
        // Removes the markerStyle entry and the whitespace after it, so the JSON stays valid
        // without that field.
        String json = save(configuration).replaceAll("\"markerStyle\": \"NO\",\\s*", "");

        // Index 1 because index 0 is the symbol model.
        StudyModel study = (StudyModel) load(json).getSubgraphModels()[0].getIndicatorModels()[1];

        assertEquals(ChartColor.valueOf(255, 0, 0), study.getPlotsSettings().get(AVG).getColor());
    }

    @Test
    void regressionChannelHeightComesBack() throws Exception {
        ChartConfiguration configuration = new ChartConfiguration();
        RegressionChannelModel channel = new RegressionChannelModel(configuration.getChartSettings());
        // The height must survive save and load as 2.5.
        channel.setHeight(2.5);
        configuration.setDrawingModels(Map.of("AAPL", List.of(channel)));

        RegressionChannelModel loaded = (RegressionChannelModel) load(save(configuration)).getDrawingModels().get("AAPL").get(0);

        assertEquals(2.5, loaded.getHeight());
    }
}
