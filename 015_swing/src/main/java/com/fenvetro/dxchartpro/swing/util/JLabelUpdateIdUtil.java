/*
 * Builds dotted string ids for labels across the chart UI. Each one-argument builder passes
 * mergePrefixAndText a fixed area prefix that ends in a dot, followed by the caller's label name,
 * so the name becomes the last segment. Five builders take no argument and return fixed strings
 * instead. There are no fields, so calls share no state and may come in any order, and the same
 * input yields the same id every time.
 */
package com.fenvetro.dxchartpro.swing.util;

public class JLabelUpdateIdUtil {

    /**
     * Fixed id with no area prefix; the three no-label builders after it put an area prefix in
     * front of this same suffix.
     */
    public static String buildNoLabelId() {
        return "no_text_label_id";
    }

    /**
     * Equals what buildSubgraphsPanelLabelId("no_text_label_id") returns, so a label actually
     * given that name would share this id.
     */
    public static String buildSubgraphsPanelNoLabelId() {
        return "subgraphsPanel.no_text_label_id";
    }

    /**
     * Same suffix under the volumeInfoElement area, whose one-argument builders nest further under
     * volumeInfoElement.volume.
     */
    public static String buildVolumeInfoElementNoLabelId() {
        return "volumeInfoElement.no_text_label_id";
    }

    /**
     * Fixed id for the studyNameElement area; no name-based builder here uses that prefix.
     */
    public static String buildStudyNameElementNoLabelId() {
        return "studyNameElement.no_text_label_id";
    }

    /**
     * Example: "title" gives "foldableInfoDataBox.title", and an empty name gives the bare prefix
     * with its trailing dot.
     */
    public static String buildFoldableInfoLabelId(String labelName) {
        return mergePrefixAndText("foldableInfoDataBox.",labelName);
    }

    /**
     * symbolInfoElement ids follow the shape area.field.name, and the nan variants add a nan
     * segment just before the name.
     */
    public static String buildSymbolInfoNANLabelId(String labelName) {
        return mergePrefixAndText("symbolInfoElement.nan.",labelName);
    }

    public static String buildSymbolInfoOpenLabelId(String labelName) {
        return mergePrefixAndText("symbolInfoElement.open.",labelName);
    }

    public static String buildSymbolInfoOpenNANLabelId(String labelName) {
        return mergePrefixAndText("symbolInfoElement..open.nan.",labelName);
    }

    /**
     * Prefixes nest, so passing "nan.x" here yields the same id as
     * buildSymbolInfoCloseNANLabelId("x"); a name that starts with nan. can collide with the nan
     * variant.
     */
    public static String buildSymbolInfoCloseLabelId(String labelName) {
        return mergePrefixAndText("symbolInfoElement.close.",labelName);
    }

    public static String buildSymbolInfoCloseNANLabelId(String labelName) {
        return mergePrefixAndText("symbolInfoElement.close.nan.",labelName);
    }

    public static String buildSymbolInfoHighLabelId(String labelName) {
        return mergePrefixAndText("symbolInfoElement.high.",labelName);
    }

    public static String buildSymbolInfoHighNANLabelId(String labelName) {
        return mergePrefixAndText("symbolInfoElement.high.nan.",labelName);
    }

    public static String buildSymbolInfoLowLabelId(String labelName) {
        return mergePrefixAndText("symbolInfoElement.low.",labelName);
    }

    public static String buildSymbolInfoLowNANLabelId(String labelName) {
        return mergePrefixAndText("symbolInfoElement.low.nan.",labelName);
    }

    public static String buildDefaultChartControlsLabelId(String labelName) {
        return mergePrefixAndText("defaultChartControls.",labelName);
    }

    public static String buildColorButtonPopupLabelId(String labelName) {
        return mergePrefixAndText("colorButtonPopup.",labelName);
    }

    /**
     * Every one-argument builder ends here. Plain concatenation turns a null text into the four
     * letters null, for example "parameterPanel.null", rather than throwing.
     */
    private static String mergePrefixAndText(String prefix, String text) {
        return prefix + text;
    }

    /**
     * Top and bottom padding ids differ only in their middle segment, which keeps both under
     * defaultPaddingSettingsComponent.
     */
    public static String buildDefaultTopPaddingLabelId(String labelName) {
        return mergePrefixAndText("defaultPaddingSettingsComponent.topPadding.",labelName);
    }

    public static String buildDefaultBottomPaddingLabelId(String labelName) {
        return mergePrefixAndText("defaultPaddingSettingsComponent.bottomPadding.",labelName);
    }

    /**
     * This builder, buildArrowMarkerLabelId and buildChartDrawingsSettingsFactoryLabelId share one
     * area prefix and differ only in the second segment.
     */
    public static String buildBackgroundSettingLabelId(String labelName) {
        return mergePrefixAndText("chartDrawingsSettingsFactory.backgroundSetting.",labelName);
    }

    public static String buildArrowMarkerLabelId(String labelName) {
        return mergePrefixAndText("chartDrawingsSettingsFactory.arrowMarker.",labelName);
    }

    public static String buildSubgraphsPanelLabelId(String labelName) {
        return mergePrefixAndText("subgraphsPanel.",labelName);
    }

    /**
     * The settings and header panel ids sit under indicatorsPanel, while the other indicator
     * builders start with their own top-level area.
     */
    public static String buildIndicatorsPanelLabelId(String labelName) {
        return mergePrefixAndText("indicatorsPanel.indicatorSettingsPanel.",labelName);
    }

    public static String buildIndicatorsHeaderPanel(String labelName) {
        return mergePrefixAndText("indicatorsPanel.headerPanel.",labelName);
    }

    public static String buildDefaultIndicatorSettingsUIFactoryLabelId(String labelName) {
        return mergePrefixAndText("defaultIndicatorSettingsUIFactory.emptyPanel.",labelName);
    }

    public static String buildIndicatorInputsPanelLabelId(String labelName) {
        return mergePrefixAndText("indicatorInputsPanel.",labelName);
    }

    public static String buildIndicatorInputsPopupLabelId(String labelName) {
        return mergePrefixAndText("indicatorInputsPopup.",labelName);
    }

    public static String buildIndicatorPlotGroupPanelLabelId(String labelName) {
        return mergePrefixAndText("indicatorPlotGroupPanel.",labelName);
    }

    public static String buildIndicatorPlotGroupsPanelLabelId(String labelName) {
        return mergePrefixAndText("indicatorPlotGroupsPanel.",labelName);
    }

    public static String buildIndicatorPlotPanelLabelId(String labelName) {
        return mergePrefixAndText("indicatorPlotPanel.",labelName);
    }

    /**
     * Adds a component segment under indicatorPlotPanel, so
     * buildIndicatorPlotPanelLabelId("component.x") returns the same id as this method does for
     * "x".
     */
    public static String buildIndicatorPlotPanelComponentLabelId(String labelName) {
        return mergePrefixAndText("indicatorPlotPanel.component.",labelName);
    }

    public static String buildIndicatorPlotsPanelLabelId(String labelName) {
        return mergePrefixAndText("indicatorPlotsPanel.",labelName);
    }

    public static String buildIndicatorSettingsPanelLabelId(String labelName) {
        return mergePrefixAndText("indicatorSettingsPanel.",labelName);
    }

    public static String buildIndicatorVolumePlotPanelLabelId(String labelName) {
        return mergePrefixAndText("indicatorVolumePlotPanel.",labelName);
    }

    public static String buildBaseLineStylePanleLabelId(String labelName) {
        return mergePrefixAndText("baseLineStylePanel.component.",labelName);
    }

    /**
     * Fibonacci drawing ids name the drawing first and then the setting group; the circles
     * builders split level and coefficient into separate segments.
     */
    public static String buildSwingFibRaysLabelId(String labelName) {
        return mergePrefixAndText("swingFibRays.coefficientsSetting.",labelName);
    }

    public static String buildSwingFibRetracementLabelId(String labelName) {
        return mergePrefixAndText("swingFibRetracement.booleanSettingPanel.",labelName);
    }

    public static String buildSwingFibonacciCirclesLevelLabelId(String labelName) {
        return mergePrefixAndText("swingFibonacciCircles.coefficientsSetting.level.",labelName);
    }

    public static String buildSwingFibonacciCirclesCoefficientLabelId(String labelName) {
        return mergePrefixAndText("swingFibonacciCircles.coefficientsSetting.coefficient.",labelName);
    }

    public static String buildTextInitPanelLabelId(String labelName) {
        return mergePrefixAndText("textInitPanel.component.",labelName);
    }

    /**
     * Point setting ids go two levels deeper and keep the extended setting apart from the marker
     * style setting.
     */
    public static String buildDrawingPointSettingsPanelPointExtendedLabelId(String labelName) {
        return mergePrefixAndText("drawingPointSettingsPanel.point.extendedSetting.",labelName);
    }

    public static String buildDrawingPointSettingsPanelPointMarkerLabelId(String labelName) {
        return mergePrefixAndText("drawingPointSettingsPanel.point.marker.styleSetting.",labelName);
    }

    public static String buildPriceAxisTuningPanelLabelId(String labelName) {
        return mergePrefixAndText("priceAxisTuningPanel.component.",labelName);
    }

    public static String buildCandleSettingsPanelLabelId(String labelName) {
        return mergePrefixAndText("candleSettingsPanel.chartLayout.controlsPanel.",labelName);
    }

    /**
     * Sessions tab ids form a two by two grid: extendedHours or sessionBreaks, followed by color
     * or opacity.
     */
    public static String buildSessionsTabPanelExtendedHoursColorLabelId(String labelName) {
        return mergePrefixAndText("sessionsTabPanel.extendedHours.color.",labelName);
    }

    public static String buildSessionsTabPanelExtendedHoursOpacityLabelId(String labelName) {
        return mergePrefixAndText("sessionsTabPanel.extendedHours.opacity.",labelName);
    }

    public static String buildSessionsTabPanelSessionBreaksColorLabelId(String labelName) {
        return mergePrefixAndText("sessionsTabPanel.sessionBreaks.color.",labelName);
    }

    public static String buildSessionsTabPanelSessionBreaksOpacityLabelId(String labelName) {
        return mergePrefixAndText("sessionsTabPanel.sessionBreaks.opacity.",labelName);
    }

    public static String buildLayoutTabPanelFactoryLabelId(String labelName) {
        return mergePrefixAndText("layoutTabPanelFactory.component.",labelName);
    }

    /**
     * Theme ids divide into changeTheme, modifyTheme and color, all under themesTabPanelFactory.
     */
    public static String buildThemesTabPanelFactoryChangeThemeLabelId(String labelName) {
        return mergePrefixAndText("themesTabPanelFactory.changeTheme.",labelName);
    }

    public static String buildThemesTabPanelFactoryModifyThemeLabelId(String labelName) {
        return mergePrefixAndText("themesTabPanelFactory.modifyTheme.",labelName);
    }

    public static String buildThemesTabPanelFactoryColorLabelId(String labelName) {
        return mergePrefixAndText("themesTabPanelFactory.color.",labelName);
    }

    public static String buildDateInfoElementNANLabelId(String labelName) {
        return mergePrefixAndText("dateInfoElement.nan.",labelName);
    }

    public static String buildVolumeInfoElementVolumeLabelId(String labelName) {
        return mergePrefixAndText("volumeInfoElement.volume.",labelName);
    }

    /**
     * value nests under volume, so buildVolumeInfoElementVolumeLabelId("value.x") matches what
     * this method returns for "x".
     */
    public static String buildVolumeInfoElementVolumeValueLabelId(String labelName) {
        return mergePrefixAndText("volumeInfoElement.volume.value.",labelName);
    }

    /**
     * plotRowLabel.nan. lies inside plotRowLabel., so buildPlotRowLabelId with a name starting
     * with nan. overlaps this builder.
     */
    public static String buildPlotRowLabelNANLabelId(String labelName) {
        return mergePrefixAndText("plotRowLabel.nan.",labelName);
    }

    public static String buildPlotRowLabelId(String labelName) {
        return mergePrefixAndText("plotRowLabel.",labelName);
    }

    public static String buildPlotsElementLabelId(String labelName) {
        return mergePrefixAndText("plotsElement.",labelName);
    }

    public static String buildVolumeLineElement(String labelName) {
        return mergePrefixAndText("volumeLineElement.",labelName);
    }

    public static String buildChartDrawingsSettingsFactoryLabelId(String labelName) {
        return mergePrefixAndText("chartDrawingsSettingsFactory.label.",labelName);
    }

    public static String buildParameterPanelLabelId(String labelName) {
        return mergePrefixAndText("parameterPanel.",labelName);
    }

    public static String buildChartZoomSliderLabelId(String labelName) {
        return mergePrefixAndText("chartZoomSlider.",labelName);
    }

    public static String buildEntityTunableLabelId(String labelName) {
        return mergePrefixAndText("entityTunable.",labelName);
    }

    public static String buildSymbolSettingsPanelThemeLabelId(String labelName) {
        return mergePrefixAndText("symbolSettingsPanel.theme.",labelName);
    }

    /**
     * Unlike the other prefix builders, this one takes no name and returns the prefix as it is,
     * trailing dot included.
     */
    public static String buildDrawingsElementIconLabelId() {
        return "drawingsElement.icon.";
    }

    /**
     * Events tab ids pair earnings or dividends with activation or breaks; for example,
     * buildEventsTabPanelDividendsBreaksLabelId("on") gives "eventsTabPanel.dividends.breaks.on".
     */
    public static String buildEventsTabPanelEarningsActivationLabelId(String labelName) {
        return mergePrefixAndText("eventsTabPanel.earnings.activation.",labelName);
    }

    public static String buildEventsTabPanelDividendsActivationLabelId(String labelName) {
        return mergePrefixAndText("eventsTabPanel.dividends.activation.",labelName);
    }

    public static String buildEventsTabPanelEarningsBreaksLabelId(String labelName) {
        return mergePrefixAndText("eventsTabPanel.earnings.breaks.",labelName);
    }

    public static String buildEventsTabPanelDividendsBreaksLabelId(String labelName) {
        return mergePrefixAndText("eventsTabPanel.dividends.breaks.",labelName);
    }
}
