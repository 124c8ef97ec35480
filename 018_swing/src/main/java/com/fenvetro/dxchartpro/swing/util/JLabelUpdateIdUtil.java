/*
 * Builds identifier strings for labels, each naming the UI element a label belongs to. Most
 * methods pass a fixed dot-separated prefix and a caller-supplied element id to
 * mergePrefixAndText, which joins them. A few take no argument and return a fixed id. For example,
 * buildSymbolInfoOpenLabelId("x1") returns "symbolInfoElement.open.x1". The class holds no state,
 * so every method returns the same string for the same input.
 */
package com.fenvetro.dxchartpro.swing.util;

public class JLabelUpdateIdUtil {
    /**
     * Fixed id for a label with no text that is not tied to any screen area; the three methods
     * after it return scoped variants of the same suffix.
     */
    public static String buildNoLabelId() {
        return "no_text_label_id";
    }

    public static String buildSubgraphsPanelNoLabelId() {
        return "subgraphsPanel.no_text_label_id";
    }

    public static String buildVolumeInfoElementNoLabelId() {
        return "volumeInfoElement.no_text_label_id";
    }

    public static String buildStudyNameElementNoLabelId() {
        return "studyNameElement.no_text_label_id";
    }

    /**
     * From here on each method prepends its own prefix to elementId unchanged, so the result is
     * only as distinct as the element ids that callers pass for that prefix.
     */
    public static String buildFoldableInfoLabelId(String elementId) {
        return mergePrefixAndText("foldableInfoDataBox.", elementId);
    }

    /**
     * Symbol info group: open, close, high and low each have a plain prefix and a variant with an
     * extra "nan." segment; this method covers the element level itself.
     */
    public static String buildSymbolInfoNANLabelId(String elementId) {
        return mergePrefixAndText("symbolInfoElement.nan.", elementId);
    }

    public static String buildSymbolInfoOpenLabelId(String elementId) {
        return mergePrefixAndText("symbolInfoElement.open.", elementId);
    }

    /**
     * Because "symbolInfoElement.open.nan." extends "symbolInfoElement.open.",
     * buildSymbolInfoOpenLabelId("nan.x") and this method with "x" both give
     * "symbolInfoElement.open.nan.x". The close, high and low pairs nest the same way.
     */
    public static String buildSymbolInfoOpenNANLabelId(String elementId) {
        return mergePrefixAndText("symbolInfoElement.open.nan.", elementId);
    }

    public static String buildSymbolInfoCloseLabelId(String elementId) {
        return mergePrefixAndText("symbolInfoElement.close.", elementId);
    }

    public static String buildSymbolInfoCloseNANLabelId(String elementId) {
        return mergePrefixAndText("symbolInfoElement.close.nan.", elementId);
    }

    public static String buildSymbolInfoHighLabelId(String elementId) {
        return mergePrefixAndText("symbolInfoElement.high.", elementId);
    }

    public static String buildSymbolInfoHighNANLabelId(String elementId) {
        return mergePrefixAndText("symbolInfoElement.high.nan.", elementId);
    }

    public static String buildSymbolInfoLowLabelId(String elementId) {
        return mergePrefixAndText("symbolInfoElement.low.", elementId);
    }

    public static String buildSymbolInfoLowNANLabelId(String elementId) {
        return mergePrefixAndText("symbolInfoElement.low.nan.", elementId);
    }

    /**
     * The methods from here to the end each name a settings or panel area first, then the control
     * inside it.
     */
    public static String buildDefaultChartControlsLabelId(String elementId) {
        return mergePrefixAndText("defaultChartControls.", elementId);
    }

    public static String buildColorButtonPopupLabelId(String elementId) {
        return mergePrefixAndText("colorButtonPopup.", elementId);
    }

    /**
     * The top and bottom padding methods share the first segment
     * "defaultPaddingSettingsComponent." and differ in the second, so one element id gives two
     * different ids.
     */
    public static String buildDefaultTopPaddingLabelId(String elementId) {
        return mergePrefixAndText("defaultPaddingSettingsComponent.topPadding.", elementId);
    }

    public static String buildDefaultBottomPaddingLabelId(String elementId) {
        return mergePrefixAndText("defaultPaddingSettingsComponent.bottomPadding.", elementId);
    }

    /**
     * This method, the arrow marker method and buildChartDrawingsSettingsFactoryLabelId further
     * down all share "chartDrawingsSettingsFactory." and differ in the second segment
     * ("backgroundSetting.", "arrowMarker.", "label.").
     */
    public static String buildBackgroundSettingLabelId(String elementId) {
        return mergePrefixAndText("chartDrawingsSettingsFactory.backgroundSetting.", elementId);
    }

    public static String buildArrowMarkerLabelId(String elementId) {
        return mergePrefixAndText("chartDrawingsSettingsFactory.arrowMarker.", elementId);
    }

    public static String buildSubgraphsPanelLabelId(String elementId) {
        return mergePrefixAndText("subgraphsPanel.", elementId);
    }

    /**
     * Ids under "indicatorsPanel." split into an "indicatorSettingsPanel." part here and a
     * "headerPanel." part in the next method.
     */
    public static String buildIndicatorsPanelLabelId(String elementId) {
        return mergePrefixAndText("indicatorsPanel.indicatorSettingsPanel.", elementId);
    }

    public static String buildIndicatorsHeaderPanel(String elementId) {
        return mergePrefixAndText("indicatorsPanel.headerPanel.", elementId);
    }

    public static String buildDefaultIndicatorSettingsUIFactoryLabelId(String elementId) {
        return mergePrefixAndText("defaultIndicatorSettingsUIFactory.emptyPanel.", elementId);
    }

    public static String buildIndicatorInputsPanelLabelId(String elementId) {
        return mergePrefixAndText("indicatorInputsPanel.", elementId);
    }

    public static String buildIndicatorInputsPopupLabelId(String elementId) {
        return mergePrefixAndText("indicatorInputsPopup.", elementId);
    }

    public static String buildIndicatorPlotGroupPanelLabelId(String elementId) {
        return mergePrefixAndText("indicatorPlotGroupPanel.", elementId);
    }

    public static String buildIndicatorPlotGroupsPanelLabelId(String elementId) {
        return mergePrefixAndText("indicatorPlotGroupsPanel.", elementId);
    }

    /**
     * "indicatorPlotPanel.component." extends "indicatorPlotPanel.", the same nesting as the
     * symbol info pairs, so element ids beginning with "component." make the two methods overlap.
     */
    public static String buildIndicatorPlotPanelLabelId(String elementId) {
        return mergePrefixAndText("indicatorPlotPanel.", elementId);
    }

    public static String buildIndicatorPlotPanelComponentLabelId(String elementId) {
        return mergePrefixAndText("indicatorPlotPanel.component.", elementId);
    }

    public static String buildIndicatorPlotsPanelLabelId(String elementId) {
        return mergePrefixAndText("indicatorPlotsPanel.", elementId);
    }

    public static String buildIndicatorSettingsPanelLabelId(String elementId) {
        return mergePrefixAndText("indicatorSettingsPanel.", elementId);
    }

    public static String buildIndicatorVolumePlotPanelLabelId(String elementId) {
        return mergePrefixAndText("indicatorVolumePlotPanel.", elementId);
    }

    public static String buildBaseLineStylePanleLabelId(String elementId) {
        return mergePrefixAndText("baseLineStylePanel.component.", elementId);
    }

    /**
     * The drawing-tool prefixes start with the tool name and then name the setting under it, such
     * as "coefficientsSetting." or "booleanSettingPanel.".
     */
    public static String buildSwingFibRaysLabelId(String elementId) {
        return mergePrefixAndText("swingFibRays.coefficientsSetting.", elementId);
    }

    public static String buildSwingFibRetracementLabelId(String elementId) {
        return mergePrefixAndText("swingFibRetracement.booleanSettingPanel.", elementId);
    }

    /**
     * The two Fibonacci circles methods share "swingFibonacciCircles.coefficientsSetting." and
     * differ only in the last segment, "level." or "coefficient.".
     */
    public static String buildSwingFibonacciCirclesLevelLabelId(String elementId) {
        return mergePrefixAndText("swingFibonacciCircles.coefficientsSetting.level.", elementId);
    }

    public static String buildSwingFibonacciCirclesCoefficientLabelId(String elementId) {
        return mergePrefixAndText("swingFibonacciCircles.coefficientsSetting.coefficient.", elementId);
    }

    public static String buildTextInitPanelLabelId(String elementId) {
        return mergePrefixAndText("textInitPanel.component.", elementId);
    }

    /**
     * Drawing point ids use three levels: "drawingPointSettingsPanel.", then "point.", then the
     * setting kind.
     */
    public static String buildDrawingPointSettingsPanelPointExtendedLabelId(String elementId) {
        return mergePrefixAndText("drawingPointSettingsPanel.point.extendedSetting.", elementId);
    }

    public static String buildDrawingPointSettingsPanelPointMarkerLabelId(String elementId) {
        return mergePrefixAndText("drawingPointSettingsPanel.point.marker.styleSetting.", elementId);
    }

    public static String buildPriceAxisTuningPanelLabelId(String elementId) {
        return mergePrefixAndText("priceAxisTuningPanel.component.", elementId);
    }

    public static String buildCandleSettingsPanelLabelId(String elementId) {
        return mergePrefixAndText("candleSettingsPanel.chartLayout.controlsPanel.", elementId);
    }

    /**
     * The sessions tab has one method for each pairing of section (extendedHours, sessionBreaks)
     * with property (color, opacity).
     */
    public static String buildSessionsTabPanelExtendedHoursColorLabelId(String elementId) {
        return mergePrefixAndText("sessionsTabPanel.extendedHours.color.", elementId);
    }

    public static String buildSessionsTabPanelExtendedHoursOpacityLabelId(String elementId) {
        return mergePrefixAndText("sessionsTabPanel.extendedHours.opacity.", elementId);
    }

    public static String buildSessionsTabPanelSessionBreaksColorLabelId(String elementId) {
        return mergePrefixAndText("sessionsTabPanel.sessionBreaks.color.", elementId);
    }

    public static String buildSessionsTabPanelSessionBreaksOpacityLabelId(String elementId) {
        return mergePrefixAndText("sessionsTabPanel.sessionBreaks.opacity.", elementId);
    }

    public static String buildLayoutTabPanelFactoryLabelId(String elementId) {
        return mergePrefixAndText("layoutTabPanelFactory.component.", elementId);
    }

    /**
     * The theme tab methods differ only in the segment after "themesTabPanelFactory.".
     */
    public static String buildThemesTabPanelFactoryChangeThemeLabelId(String elementId) {
        return mergePrefixAndText("themesTabPanelFactory.changeTheme.", elementId);
    }

    public static String buildThemesTabPanelFactoryModifyThemeLabelId(String elementId) {
        return mergePrefixAndText("themesTabPanelFactory.modifyTheme.", elementId);
    }

    public static String buildThemesTabPanelFactoryColorLabelId(String elementId) {
        return mergePrefixAndText("themesTabPanelFactory.color.", elementId);
    }

    /**
     * Of the date element's ids, only the "nan." form is built here.
     */
    public static String buildDateInfoElementNANLabelId(String elementId) {
        return mergePrefixAndText("dateInfoElement.nan.", elementId);
    }

    public static String buildVolumeInfoElementVolumeLabelId(String elementId) {
        return mergePrefixAndText("volumeInfoElement.volume.", elementId);
    }

    /**
     * "volumeInfoElement.volume.value." extends the prefix used by the method above, the same
     * nesting seen in the symbol info ids.
     */
    public static String buildVolumeInfoElementVolumeValueLabelId(String elementId) {
        return mergePrefixAndText("volumeInfoElement.volume.value.", elementId);
    }

    /**
     * plotRowLabel has a "nan." form here and a plain form in the next method.
     */
    public static String buildPlotRowLabelNANLabelId(String elementId) {
        return mergePrefixAndText("plotRowLabel.nan.", elementId);
    }

    public static String buildPlotRowLabelId(String elementId) {
        return mergePrefixAndText("plotRowLabel.", elementId);
    }

    public static String buildPlotsElementLabelId(String elementId) {
        return mergePrefixAndText("plotsElement.", elementId);
    }

    public static String buildVolumeLineElement(String elementId) {
        return mergePrefixAndText("volumeLineElement.", elementId);
    }

    public static String buildChartDrawingsSettingsFactoryLabelId(String elementId) {
        return mergePrefixAndText("chartDrawingsSettingsFactory.label.", elementId);
    }

    public static String buildParameterPanelLabelId(String elementId) {
        return mergePrefixAndText("parameterPanel.", elementId);
    }

    public static String buildChartZoomSliderLabelId(String elementId) {
        return mergePrefixAndText("chartZoomSlider.", elementId);
    }

    public static String buildEntityTunableLabelId(String elementId) {
        return mergePrefixAndText("entityTunable.", elementId);
    }

    public static String buildSymbolSettingsPanelThemeLabelId(String elementId) {
        return mergePrefixAndText("symbolSettingsPanel.theme.", elementId);
    }

    /**
     * Takes no element id and returns this fixed string, ending in a dot, as the whole id, so
     * every caller gets the same value.
     */
    public static String buildDrawingsElementIconLabelId() {
        return "drawingsElement.icon.";
    }

    /**
     * The events tab has one method for each pairing of event kind (earnings, dividends) with
     * setting (activation, breaks).
     */
    public static String buildEventsTabPanelEarningsActivationLabelId(String elementId) {
        return mergePrefixAndText("eventsTabPanel.earnings.activation.", elementId);
    }

    public static String buildEventsTabPanelDividendsActivationLabelId(String elementId) {
        return mergePrefixAndText("eventsTabPanel.dividends.activation.", elementId);
    }

    public static String buildEventsTabPanelEarningsBreaksLabelId(String elementId) {
        return mergePrefixAndText("eventsTabPanel.earnings.breaks.", elementId);
    }

    public static String buildEventsTabPanelDividendsBreaksLabelId(String elementId) {
        return mergePrefixAndText("eventsTabPanel.dividends.breaks.", elementId);
    }

    public static String buildSwingFibExtensionsLabelId(String elementId) {
        return mergePrefixAndText("swingFibRetracement.booleanSettingPanel.", elementId);
    }

    public static String buildSwingRegressionChannelLabelId(String elementId) {
        return mergePrefixAndText("swingRegressionChannel.", elementId);
    }

    /**
     * Plain concatenation that adds no separator, so each prefix carries its own trailing dot. A
     * null text becomes "null" through Java string concatenation, and an empty text returns the
     * prefix alone.
     */
    private static String mergePrefixAndText(String prefix, String text) {
        return prefix + text;
    }

    /**
     * The private constructor stops instantiation; every member is static.
     */
    private JLabelUpdateIdUtil() {
        // Do not use it, it's util class only
    }
}
