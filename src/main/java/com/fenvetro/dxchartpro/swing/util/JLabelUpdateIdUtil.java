/*
 * Builds string identifiers for labels across the chart UI by joining a fixed, dot-terminated
 * prefix with text supplied by the caller. The prefix names a panel or element and often a
 * sub-part. A few methods take no text and return a fixed id outright. Every method that takes
 * text delegates to mergePrefixAndText, so those methods differ only in their prefix. Nothing
 * keeps state, and the private constructor blocks instances. Prefixes follow a dotted-path
 * pattern, and variants with a "nan." segment sit beside their plain counterparts.
 */
package com.fenvetro.dxchartpro.swing.util;

public class JLabelUpdateIdUtil {

    /**
     * A fixed id with no element segment, for a label that has no text to key on. Every call
     * returns the same value, so it cannot tell such labels apart.
     */
    public static String buildNoLabelId() {
        return "no_text_label_id";
    }

    /**
     * The same no-text id placed under the subgraphsPanel prefix, which keeps it distinct from the
     * generic one.
     */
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
     * Unlike its neighbour, this fixed id is keyed as a state label rather than as a no-text label
     * of the same element.
     */
    public static String buildStudyNameElementStateLabelId() {
        return "studyNameElement.state_label_id";
    }

    /**
     * Text is appended after the prefix's trailing dot. For the text "Volume" the result is
     * "foldableInfoDataBox.Volume".
     */
    public static String buildFoldableInfoLabelId(String text) {
        return mergePrefixAndText("foldableInfoDataBox.", text);
    }

    /**
     * The nan segment follows the element name directly, so these ids stay separate from the open,
     * close, high, low and range families.
     */
    public static String buildSymbolInfoNANLabelId(String text) {
        return mergePrefixAndText("symbolInfoElement.nan.", text);
    }

    /**
     * For the text "12.5" this yields "symbolInfoElement.open.12.5". Dots inside the text are
     * kept, so the id cannot be split back into prefix and text by dots alone.
     */
    public static String buildSymbolInfoOpenLabelId(String text) {
        return mergePrefixAndText("symbolInfoElement.open.", text);
    }

    /**
     * Inserts the nan segment after the field segment. An open id whose text begins with "nan."
     * gives the same string as this method called with the rest of that text.
     */
    public static String buildSymbolInfoOpenNANLabelId(String text) {
        return mergePrefixAndText("symbolInfoElement.open.nan.", text);
    }

    /**
     * The close, high, low and range pairs repeat the open pair's shape, each with its own field
     * segment before the optional nan segment.
     */
    public static String buildSymbolInfoCloseLabelId(String text) {
        return mergePrefixAndText("symbolInfoElement.close.", text);
    }

    public static String buildSymbolInfoCloseNANLabelId(String text) {
        return mergePrefixAndText("symbolInfoElement.close.nan.", text);
    }

    public static String buildSymbolInfoHighLabelId(String text) {
        return mergePrefixAndText("symbolInfoElement.high.", text);
    }

    public static String buildSymbolInfoHighNANLabelId(String text) {
        return mergePrefixAndText("symbolInfoElement.high.nan.", text);
    }

    public static String buildSymbolInfoLowLabelId(String text) {
        return mergePrefixAndText("symbolInfoElement.low.", text);
    }

    public static String buildSymbolInfoLowNANLabelId(String text) {
        return mergePrefixAndText("symbolInfoElement.low.nan.", text);
    }

    public static String buildSymbolInfoRangeLabelId(String text) {
        return mergePrefixAndText("symbolInfoElement.range.", text);
    }

    public static String buildSymbolInfoRangeNANLabelId(String text) {
        return mergePrefixAndText("symbolInfoElement.range.nan.", text);
    }

    public static String buildDefaultChartControlsLabelId(String text) {
        return mergePrefixAndText("defaultChartControls.", text);
    }

    public static String buildColorButtonPopupLabelId(String text) {
        return mergePrefixAndText("colorButtonPopup.", text);
    }

    /**
     * Top and bottom padding share the defaultPaddingSettingsComponent prefix and differ only in
     * the final segment, so the same text gives a distinct id for each.
     */
    public static String buildDefaultTopPaddingLabelId(String text) {
        return mergePrefixAndText("defaultPaddingSettingsComponent.topPadding.", text);
    }

    public static String buildDefaultBottomPaddingLabelId(String text) {
        return mergePrefixAndText("defaultPaddingSettingsComponent.bottomPadding.", text);
    }

    /**
     * Two chartDrawingsSettingsFactory sub-paths are built here.
     * buildChartDrawingsSettingsFactoryLabelId further down adds a third under "label.".
     */
    public static String buildBackgroundSettingLabelId(String text) {
        return mergePrefixAndText("chartDrawingsSettingsFactory.backgroundSetting.", text);
    }

    public static String buildArrowMarkerLabelId(String text) {
        return mergePrefixAndText("chartDrawingsSettingsFactory.arrowMarker.", text);
    }

    public static String buildSubgraphsPanelLabelId(String text) {
        return mergePrefixAndText("subgraphsPanel.", text);
    }

    /**
     * The indicator panel prefixes go one level below the panel name: settings labels sit under
     * indicatorSettingsPanel and header labels under headerPanel.
     */
    public static String buildIndicatorsPanelLabelId(String text) {
        return mergePrefixAndText("indicatorsPanel.indicatorSettingsPanel.", text);
    }

    /**
     * Although the name lacks the LabelId suffix, this builds an id the same way as its
     * neighbours.
     */
    public static String buildIndicatorsHeaderPanel(String text) {
        return mergePrefixAndText("indicatorsPanel.headerPanel.", text);
    }

    public static String buildDefaultIndicatorSettingsUIFactoryLabelId(String text) {
        return mergePrefixAndText("defaultIndicatorSettingsUIFactory.emptyPanel.", text);
    }

    public static String buildIndicatorInputsPanelLabelId(String text) {
        return mergePrefixAndText("indicatorInputsPanel.", text);
    }

    public static String buildIndicatorInputsPopupLabelId(String text) {
        return mergePrefixAndText("indicatorInputsPopup.", text);
    }

    public static String buildIndicatorPlotGroupPanelLabelId(String text) {
        return mergePrefixAndText("indicatorPlotGroupPanel.", text);
    }

    public static String buildIndicatorPlotGroupsPanelLabelId(String text) {
        return mergePrefixAndText("indicatorPlotGroupsPanel.", text);
    }

    public static String buildIndicatorPlotPanelLabelId(String text) {
        return mergePrefixAndText("indicatorPlotPanel.", text);
    }

    /**
     * Adds a component segment beneath indicatorPlotPanel, so for the same text its ids differ
     * from those of buildIndicatorPlotPanelLabelId.
     */
    public static String buildIndicatorPlotPanelComponentLabelId(String text) {
        return mergePrefixAndText("indicatorPlotPanel.component.", text);
    }

    public static String buildIndicatorPlotsPanelLabelId(String text) {
        return mergePrefixAndText("indicatorPlotsPanel.", text);
    }

    public static String buildIndicatorSettingsPanelLabelId(String text) {
        return mergePrefixAndText("indicatorSettingsPanel.", text);
    }

    public static String buildIndicatorVolumePlotPanelLabelId(String text) {
        return mergePrefixAndText("indicatorVolumePlotPanel.", text);
    }

    /**
     * Ids land under a component segment of baseLineStylePanel, the same shape used by
     * textInitPanel and priceAxisTuningPanel below.
     */
    public static String buildBaseLineStylePanleLabelId(String text) {
        return mergePrefixAndText("baseLineStylePanel.component.", text);
    }

    public static String buildSwingFibRaysLabelId(String text) {
        return mergePrefixAndText("swingFibRays.coefficientsSetting.", text);
    }

    public static String buildSwingFibRetracementLabelId(String text) {
        return mergePrefixAndText("swingFibRetracement.booleanSettingPanel.", text);
    }

    /**
     * The Fibonacci circles setting splits into level and coefficient segments, so one text value
     * maps to two distinct ids.
     */
    public static String buildSwingFibonacciCirclesLevelLabelId(String text) {
        return mergePrefixAndText("swingFibonacciCircles.coefficientsSetting.level.", text);
    }

    public static String buildSwingFibonacciCirclesCoefficientLabelId(String text) {
        return mergePrefixAndText("swingFibonacciCircles.coefficientsSetting.coefficient.", text);
    }

    public static String buildTextInitPanelLabelId(String text) {
        return mergePrefixAndText("textInitPanel.component.", text);
    }

    /**
     * Drawing point settings use the deepest prefixes here: they name the point, then the extended
     * setting or the marker style, before the text.
     */
    public static String buildDrawingPointSettingsPanelPointExtendedLabelId(String text) {
        return mergePrefixAndText("drawingPointSettingsPanel.point.extendedSetting.", text);
    }

    public static String buildDrawingPointSettingsPanelPointMarkerLabelId(String text) {
        return mergePrefixAndText("drawingPointSettingsPanel.point.marker.styleSetting.", text);
    }

    public static String buildPriceAxisTuningPanelLabelId(String text) {
        return mergePrefixAndText("priceAxisTuningPanel.component.", text);
    }

    public static String buildCandleSettingsPanelLabelId(String text) {
        return mergePrefixAndText("candleSettingsPanel.chartLayout.controlsPanel.", text);
    }

    /**
     * Sessions tab ids pair a section (extendedHours or sessionBreaks) with a property (color or
     * opacity), which gives four prefixes for the same text.
     */
    public static String buildSessionsTabPanelExtendedHoursColorLabelId(String text) {
        return mergePrefixAndText("sessionsTabPanel.extendedHours.color.", text);
    }

    public static String buildSessionsTabPanelExtendedHoursOpacityLabelId(String text) {
        return mergePrefixAndText("sessionsTabPanel.extendedHours.opacity.", text);
    }

    public static String buildSessionsTabPanelSessionBreaksColorLabelId(String text) {
        return mergePrefixAndText("sessionsTabPanel.sessionBreaks.color.", text);
    }

    public static String buildSessionsTabPanelSessionBreaksOpacityLabelId(String text) {
        return mergePrefixAndText("sessionsTabPanel.sessionBreaks.opacity.", text);
    }

    public static String buildLayoutTabPanelFactoryLabelId(String text) {
        return mergePrefixAndText("layoutTabPanelFactory.component.", text);
    }

    /**
     * The themes tab has three sibling segments under one factory name: changeTheme, modifyTheme
     * and color.
     */
    public static String buildThemesTabPanelFactoryChangeThemeLabelId(String text) {
        return mergePrefixAndText("themesTabPanelFactory.changeTheme.", text);
    }

    public static String buildThemesTabPanelFactoryModifyThemeLabelId(String text) {
        return mergePrefixAndText("themesTabPanelFactory.modifyTheme.", text);
    }

    public static String buildThemesTabPanelFactoryColorLabelId(String text) {
        return mergePrefixAndText("themesTabPanelFactory.color.", text);
    }

    /**
     * Only the nan variant exists for dateInfoElement, and this class has no plain date prefix.
     */
    public static String buildDateInfoElementNANLabelId(String text) {
        return mergePrefixAndText("dateInfoElement.nan.", text);
    }

    public static String buildVolumeInfoElementVolumeLabelId(String text) {
        return mergePrefixAndText("volumeInfoElement.volume.", text);
    }

    /**
     * volumeInfoElement has three forms: the fixed no-text id, "volume." and "volume.value.". The
     * last extends the second, so only the text keeps them apart.
     */
    public static String buildVolumeInfoElementVolumeValueLabelId(String text) {
        return mergePrefixAndText("volumeInfoElement.volume.value.", text);
    }

    public static String buildPlotRowLabelNANLabelId(String text) {
        return mergePrefixAndText("plotRowLabel.nan.", text);
    }

    public static String buildPlotRowLabelId(String text) {
        return mergePrefixAndText("plotRowLabel.", text);
    }

    public static String buildPlotsElementLabelId(String text) {
        return mergePrefixAndText("plotsElement.", text);
    }

    /**
     * Like buildIndicatorsHeaderPanel, this name omits LabelId, but its behaviour matches the
     * other builders.
     */
    public static String buildVolumeLineElement(String text) {
        return mergePrefixAndText("volumeLineElement.", text);
    }

    public static String buildChartDrawingsSettingsFactoryLabelId(String text) {
        return mergePrefixAndText("chartDrawingsSettingsFactory.label.", text);
    }

    public static String buildParameterPanelLabelId(String text) {
        return mergePrefixAndText("parameterPanel.", text);
    }

    public static String buildChartZoomSliderLabelId(String text) {
        return mergePrefixAndText("chartZoomSlider.", text);
    }

    public static String buildEntityTunableLabelId(String text) {
        return mergePrefixAndText("entityTunable.", text);
    }

    public static String buildSymbolSettingsPanelThemeLabelId(String text) {
        return mergePrefixAndText("symbolSettingsPanel.theme.", text);
    }

    /**
     * Takes no text and returns the prefix alone, trailing dot included, as the complete id.
     */
    public static String buildDrawingsElementIconLabelId() {
        return "drawingsElement.icon.";
    }

    /**
     * Events tab ids cross earnings or dividends with activation or breaks, giving one prefix per
     * combination.
     */
    public static String buildEventsTabPanelEarningsActivationLabelId(String text) {
        return mergePrefixAndText("eventsTabPanel.earnings.activation.", text);
    }

    public static String buildEventsTabPanelDividendsActivationLabelId(String text) {
        return mergePrefixAndText("eventsTabPanel.dividends.activation.", text);
    }

    public static String buildEventsTabPanelEarningsBreaksLabelId(String text) {
        return mergePrefixAndText("eventsTabPanel.earnings.breaks.", text);
    }

    public static String buildEventsTabPanelDividendsBreaksLabelId(String text) {
        return mergePrefixAndText("eventsTabPanel.dividends.breaks.", text);
    }

    public static String buildSwingFibExtensionsLabelId(String text) {
        return mergePrefixAndText("swingFibRetracement.booleanSettingPanel.", text);
    }

    /**
     * These swing drawing prefixes carry no sub-segment, so the text comes straight after the
     * drawing name.
     */
    public static String buildSwingRegressionChannelLabelId(String text) {
        return mergePrefixAndText("swingRegressionChannel.", text);
    }

    public static String buildSwingRangeVolumeProfileLabelId(String text) {
        return mergePrefixAndText("swingRangeVolumeProfile.", text);
    }

    public static String buildArcSettingsPanelBorderLabelId(String text) {
        return mergePrefixAndText("arcSettingsPanel.border.", text);
    }

    /**
     * Both baseline ids share baselineSettingsPanel and split on alpha versus position.
     */
    public static String buildBaselineBgAlphaLabelId(String text) {
        return mergePrefixAndText("baselineSettingsPanel.alpha.", text);
    }

    public static String buildBaselinePositionLabelId(String text) {
        return mergePrefixAndText("baselineSettingsPanel.position.", text);
    }

    /**
     * Plain concatenation with no separator, check or trimming. The prefix supplies the dot, and a
     * null text yields the prefix followed by "null" under Java string concatenation.
     */
    private static String mergePrefixAndText(String prefix, String text) {
        return prefix + text;
    }

    /**
     * Private so the class, whose members are all static, cannot be instantiated.
     */
    private JLabelUpdateIdUtil() { }
}
