/*
 * Holds the main chart's display and behaviour settings as a listenable model built on
 * SimpleModel. Most setters compare the new value with the stored one and only on a real change
 * store it and call fireModelChanged with a SubgraphEvent, so listeners repaint, rescale the price
 * axis or toggle what is shown. Setters that only affect looks fire REPAINT, fit and high/low
 * flags fire PRICE_AXIS_AUTOSCALE, and hide flags fire a paired HIDE or SHOW event chosen by the
 * new value. Several setters store silently with no event. Top and bottom padding are also pushed
 * into the attached PriceAxisConverterModel, and three getters swap out-of-range stored values for
 * defaults from IntegerUtils.
 */
package com.fenvetro.dxchartpro.chart.settings;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.event.SubgraphEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverterModel;
import com.fenvetro.dxchartpro.util.IntegerUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;

/**
 * Contains all the main chart's settings/model/state
 */
public class ChartSettings extends SimpleModel<SubgraphEvent> implements DrawingSettings {
    private ChartTheme chartTheme = new ChartTheme();
    private boolean showSessionBreaks = false;
    /**
     * Marked non-null for both Lombok and JetBrains tooling and starts as SOLID, so
     * getSessionBreaksStyle has a value before any setter runs.
     */
    @NonNull
    @NotNull
    private IndicatorPlotLineStyle sessionBreaksStyle = IndicatorPlotLineStyle.SOLID;
    /**
     * Both opacities start at 30, and their setters store any int without a range check.
     */
    private int extendedHoursOpacity = 30;
    private int sessionBreaksOpacity = 30;
    /**
     * Starts unselected with value 0; the two right-margin setters below change this object in
     * place rather than replacing it.
     */
    private RightMarginSettings rightMarginSettings = new RightMarginSettings(false, 0);
    /**
     * Null means not set; these two boxed values are stored without notifying listeners.
     */
    private Integer tradingLabelsPanelPosition;
    private Integer tradingLabelsPanelWidth;
    /**
     * Starts as an immutable empty list, so callers must replace it through the setter rather than
     * add to it.
     */
    private Collection<DrawingType> drawingsToAdjust = Collections.emptyList();
    private boolean snapToCandle;
    /**
     * Magnet sensitivity and both paddings are boxed, so null is a valid "no value" and is
     * compared with Objects.equals.
     */
    private Integer magnetSensitivity;
    private Integer topPadding;
    private Integer bottomPadding;
    private boolean hideAllDrawings;
    private boolean hideAllStudies;
    private boolean hideAllOrders;
    private boolean hideIndicatorsDescription;
    private boolean fitDrawings;
    private boolean fitHighLow;
    private boolean fitOrdersPositions;
    /**
     * The only flag here that starts on; every other boolean setting starts false.
     */
    private boolean showWicks = true;
    private boolean keepDrawingToolActive;
    private boolean showHighLow;
    private boolean showVerticalGrid;
    private boolean showHorizontalGrid;
    /**
     * These three hold raw values that may be out of range; their getters correct them on read
     * rather than the setters on write.
     */
    private double baselinePosition = IntegerUtils.getDefaultBaselinePositionPct();
    private int baselineBgAlpha = IntegerUtils.getDefaultBaselineBgAlpha();
    private int scatterSize = IntegerUtils.getDefaultScatterSize();
    private boolean changeSubscription;
    private HistoricCorporateEventModel historicCorporateEventModel = new HistoricCorporateEventModel();
    /**
     * Null until setPriceAxisConverterModel is called; paddings reach it only through
     * setTopPadding and setBottomPadding after it is attached.
     */
    private PriceAxisConverterModel priceAxisConverterModel;
    private boolean shouldGroupIndicators;
    private boolean shouldExpandGroupOfIndicators;

    /**
     * Objects.equals treats null to null as no change; because the shared settings object is
     * mutated in place, holders of getRightMarginSettings see the new value before the REPAINT
     * event fires.
     */
    public void setRightMarginValue(Integer rightMargin) {
        if (!Objects.equals(rightMarginSettings.getRightMarginValue(), rightMargin)) {
            rightMarginSettings.setRightMarginValue(rightMargin);
            fireModelChanged(SubgraphEvent.REPAINT);
        }
    }

    public void setRightMarginSelected(boolean rightMarginSelected) {
        if (rightMarginSettings.isRightMarginSelected() != rightMarginSelected) {
            rightMarginSettings.setRightMarginSelected(rightMarginSelected);
            fireModelChanged(SubgraphEvent.REPAINT);
        }
    }

    public void setShowWicks(boolean showWicks) {
        if (this.showWicks != showWicks) {
            this.showWicks = showWicks;
            fireModelChanged(SubgraphEvent.REPAINT);
        }
    }

    /**
     * Stored without firing any event, so listeners must read the value themselves when they need
     * it.
     */
    public void setTradingLabelsPanelPosition(Integer tradingLabelsPanelPosition) {
        if (!Objects.equals(this.tradingLabelsPanelPosition, tradingLabelsPanelPosition)) {
            this.tradingLabelsPanelPosition = tradingLabelsPanelPosition;
        }
    }

    public void setTradingLabelsPanelWidth(Integer tradingLabelsPanelWidth) {
        if (!Objects.equals(this.tradingLabelsPanelWidth, tradingLabelsPanelWidth)) {
            this.tradingLabelsPanelWidth = tradingLabelsPanelWidth;
        }
    }

    /**
     * Objects.equals uses the collection's own equals, so a new collection equal to the current
     * one fires nothing; the reference is kept as given, not copied.
     */
    public void setDrawingsToAdjust(Collection<DrawingType> drawingsToAdjust) {
        if (!Objects.equals(this.drawingsToAdjust, drawingsToAdjust)) {
            this.drawingsToAdjust = drawingsToAdjust;
            fireModelChanged(SubgraphEvent.REPAINT);
        }
    }

    public boolean getSnapToCandle() {
        return snapToCandle;
    }

    /**
     * Like the magnet setter below, this changes state without any event.
     */
    public void setSnapToCandle(boolean snapToCandle) {
        if (this.snapToCandle != snapToCandle) {
            this.snapToCandle = snapToCandle;
        }
    }

    public void setMagnetSensitivity(Integer magnetSensitivity) {
        if (!Objects.equals(this.magnetSensitivity, magnetSensitivity)) {
            this.magnetSensitivity = magnetSensitivity;
        }
    }

    /**
     * Stores the value, forwards it to the converter as its top offset, then fires REPAINT, so the
     * repaint already sees the new offset; e.g. 10 to 12 sets the offset to 12 and repaints, while
     * 12 to 12 does nothing.
     */
    public void setTopPadding(Integer topPadding) {
        if (!Objects.equals(this.topPadding, topPadding)) {
            this.topPadding = topPadding;
            if (priceAxisConverterModel != null) {
                priceAxisConverterModel.setTopOffset(topPadding);
            }
            fireModelChanged(SubgraphEvent.REPAINT);
        }
    }

    /**
     * Same order as setTopPadding, forwarding to the converter's bottom offset; a null padding is
     * forwarded as well.
     */
    public void setBottomPadding(Integer bottomPadding) {
        if (!Objects.equals(this.bottomPadding, bottomPadding)) {
            this.bottomPadding = bottomPadding;
            if (priceAxisConverterModel != null) {
                priceAxisConverterModel.setBottomOffset(bottomPadding);
            }
            fireModelChanged(SubgraphEvent.REPAINT);
        }
    }

    @Override
    public boolean getHideAllDrawings() {
        return hideAllDrawings;
    }

    /**
     * The event follows the new value: true fires HIDE_DRAWINGS, false fires SHOW_DRAWINGS, and
     * setting the current value fires nothing.
     */
    public void setHideAllDrawings(boolean hideAllDrawings) {
        if (this.hideAllDrawings != hideAllDrawings) {
            this.hideAllDrawings = hideAllDrawings;
            fireModelChanged(hideAllDrawings ? SubgraphEvent.HIDE_DRAWINGS : SubgraphEvent.SHOW_DRAWINGS);
        }
    }

    public boolean getHideAllStudies() {
        return hideAllStudies;
    }

    /**
     * Uses the indicator events rather than the drawing ones, chosen by the new value.
     */
    public void setHideAllStudies(boolean hideAllStudies) {
        if (this.hideAllStudies != hideAllStudies) {
            this.hideAllStudies = hideAllStudies;
            fireModelChanged(hideAllStudies ? SubgraphEvent.HIDE_INDICATORS : SubgraphEvent.SHOW_INDICATORS);
        }
    }

    public boolean getHideIndicatorsDescription() {
        return hideIndicatorsDescription;
    }

    /**
     * Fires a dedicated event rather than REPAINT so listeners can update indicator descriptions
     * alone.
     */
    public void setHideIndicatorsDescription(boolean hideIndicatorsDescription) {
        if (this.hideIndicatorsDescription != hideIndicatorsDescription) {
            this.hideIndicatorsDescription = hideIndicatorsDescription;
            fireModelChanged(SubgraphEvent.CHANGE_INDICATOR_DESCRIPTION_VISIBILITY);
        }
    }

    public boolean getKeepDrawingToolActive() {
        return keepDrawingToolActive;
    }

    /**
     * No change check and no event; the flag is simply overwritten.
     */
    public void setKeepDrawingToolActive(boolean keepDrawingToolActive) {
        this.keepDrawingToolActive = keepDrawingToolActive;
    }

    /**
     * Fires an autoscale rather than a repaint, so the price axis range is recomputed when
     * high/low display changes.
     */
    public void setShowHighLow(boolean showHighLow) {
        if (this.showHighLow != showHighLow) {
            this.showHighLow = showHighLow;
            fireModelChanged(SubgraphEvent.PRICE_AXIS_AUTOSCALE);
        }
    }

    @Override
    public boolean getHideAllOrders() {
        return hideAllOrders;
    }

    /**
     * True fires HIDE_ORDERS and false fires SHOW_ORDERS, only on a real change.
     */
    public void setHideAllOrders(boolean hideAllOrders) {
        if (this.hideAllOrders != hideAllOrders) {
            this.hideAllOrders = hideAllOrders;
            fireModelChanged(hideAllOrders ? SubgraphEvent.HIDE_ORDERS : SubgraphEvent.SHOW_ORDERS);
        }
    }

    /**
     * Each fit flag changes what the autoscale must include, so all three fire
     * PRICE_AXIS_AUTOSCALE.
     */
    public void setFitDrawings(boolean fitDrawings) {
        if (this.fitDrawings != fitDrawings) {
            this.fitDrawings = fitDrawings;
            fireModelChanged(SubgraphEvent.PRICE_AXIS_AUTOSCALE);
        }
    }

    public void setFitHighLow(boolean fitHighLow) {
        if (this.fitHighLow != fitHighLow) {
            this.fitHighLow = fitHighLow;
            fireModelChanged(SubgraphEvent.PRICE_AXIS_AUTOSCALE);
        }
    }

    public void setFitOrdersPositions(boolean fitOrdersPositions) {
        if (this.fitOrdersPositions != fitOrdersPositions) {
            this.fitOrdersPositions = fitOrdersPositions;
            fireModelChanged(SubgraphEvent.PRICE_AXIS_AUTOSCALE);
        }
    }

    /**
     * Has no equality check, so GROUP_INDICATORS fires on every call, even when the value is
     * unchanged.
     */
    public void setShouldGroupIndicators(boolean shouldGroupIndicators) {
        this.shouldGroupIndicators = shouldGroupIndicators;
        fireModelChanged(SubgraphEvent.GROUP_INDICATORS);
    }

    /**
     * Stored without any event, unlike the grouping flag above.
     */
    public void setShouldExpandGroupOfIndicators(boolean shouldExpandGroupOfIndicators) {
        this.shouldExpandGroupOfIndicators = shouldExpandGroupOfIndicators;
    }

    public void setExtendedHoursOpacity(int extendedHoursOpacity) {
        if (this.extendedHoursOpacity != extendedHoursOpacity) {
            this.extendedHoursOpacity = extendedHoursOpacity;
            fireModelChanged(SubgraphEvent.REPAINT);
        }
    }

    public void setShowSessionBreaks(boolean showSessionBreaks) {
        if (this.showSessionBreaks != showSessionBreaks) {
            this.showSessionBreaks = showSessionBreaks;
            fireModelChanged(SubgraphEvent.REPAINT);
        }
    }

    @NonNull
    @NotNull
    public IndicatorPlotLineStyle getSessionBreaksStyle() {
        return sessionBreaksStyle;
    }

    /**
     * Enum constants are singletons, so reference comparison is enough to detect a change.
     */
    public void setSessionBreaksStyle(@NonNull @NotNull IndicatorPlotLineStyle sessionBreaksStyle) {
        if (this.sessionBreaksStyle != sessionBreaksStyle) {
            this.sessionBreaksStyle = sessionBreaksStyle;
            fireModelChanged(SubgraphEvent.REPAINT);
        }
    }

    public void setSessionBreaksOpacity(int sessionBreaksOpacity) {
        if (this.sessionBreaksOpacity != sessionBreaksOpacity) {
            this.sessionBreaksOpacity = sessionBreaksOpacity;
            fireModelChanged(SubgraphEvent.REPAINT);
        }
    }

    /**
     * The range check is inclusive: a stored 100 is returned as is, while 150 or -1 returns the
     * IntegerUtils default instead.
     */
    public double getBaselinePosition() {
        return (baselinePosition < 0 || baselinePosition > 100) ? IntegerUtils.getDefaultBaselinePositionPct() : baselinePosition;
    }

    /**
     * Stores any double without clamping, so setting 150 changes the field and fires REPAINT even
     * though the getter then reports the default.
     */
    public void setBaselinePosition(double baselinePosition) {
        if (this.baselinePosition != baselinePosition) {
            this.baselinePosition = baselinePosition;
            fireModelChanged(SubgraphEvent.REPAINT);
        }
    }

    /**
     * Valid alphas are 0 to 255 inclusive; anything outside gives the IntegerUtils default, e.g. a
     * stored 300 reads as the default.
     */
    public int getBaselineBgAlpha() {
        return (baselineBgAlpha < 0 || baselineBgAlpha > 255) ? IntegerUtils.getDefaultBaselineBgAlpha() : baselineBgAlpha;
    }

    /**
     * Stores the raw value; correction happens only in getBaselineBgAlpha.
     */
    public void setBaselineBgAlpha(int alpha) {
        if (baselineBgAlpha != alpha) {
            baselineBgAlpha = alpha;
            fireModelChanged(SubgraphEvent.REPAINT);
        }
    }

    /**
     * Valid sizes are 1 to 100 inclusive, so a stored 0 reads as the IntegerUtils default.
     */
    public int getScatterSize() {
        return (scatterSize < 1 || scatterSize > 100) ? IntegerUtils.getDefaultScatterSize() : scatterSize;
    }

    public void setScatterSize(int size) {
        if (scatterSize != size) {
            scatterSize = size;
            fireModelChanged(SubgraphEvent.REPAINT);
        }
    }

    /**
     * Grid visibility changes only need a redraw, so both grid setters fire REPAINT.
     */
    public void setShowVerticalGrid(boolean isShown) {
        if (showVerticalGrid != isShown) {
            showVerticalGrid = isShown;
            fireModelChanged(SubgraphEvent.REPAINT);
        }
    }

    public void setShowHorizontalGrid(boolean isShown) {
        if (showHorizontalGrid != isShown) {
            showHorizontalGrid = isShown;
            fireModelChanged(SubgraphEvent.REPAINT);
        }
    }

    /**
     * Returns the live theme object rather than a copy.
     */
    public ChartTheme getChartTheme() {
        return chartTheme;
    }

    public boolean isShowSessionBreaks() {
        return showSessionBreaks;
    }

    public int getExtendedHoursOpacity() {
        return extendedHoursOpacity;
    }

    public int getSessionBreaksOpacity() {
        return sessionBreaksOpacity;
    }

    /**
     * Returns the same object the right-margin setters mutate, so later changes show through it.
     */
    public RightMarginSettings getRightMarginSettings() {
        return rightMarginSettings;
    }

    public Integer getTradingLabelsPanelPosition() {
        return tradingLabelsPanelPosition;
    }

    public Integer getTradingLabelsPanelWidth() {
        return tradingLabelsPanelWidth;
    }

    public Collection<DrawingType> getDrawingsToAdjust() {
        return drawingsToAdjust;
    }

    public Integer getMagnetSensitivity() {
        return magnetSensitivity;
    }

    public Integer getTopPadding() {
        return topPadding;
    }

    public Integer getBottomPadding() {
        return bottomPadding;
    }

    public boolean isFitDrawings() {
        return fitDrawings;
    }

    public boolean isFitHighLow() {
        return fitHighLow;
    }

    public boolean isFitOrdersPositions() {
        return fitOrdersPositions;
    }

    public boolean isShowWicks() {
        return showWicks;
    }

    public boolean isShowHighLow() {
        return showHighLow;
    }

    public boolean isShowVerticalGrid() {
        return showVerticalGrid;
    }

    public boolean isShowHorizontalGrid() {
        return showHorizontalGrid;
    }

    public boolean isChangeSubscription() {
        return changeSubscription;
    }

    public HistoricCorporateEventModel getHistoricCorporateEventModel() {
        return historicCorporateEventModel;
    }

    /**
     * May be null if no converter has been attached yet.
     */
    public PriceAxisConverterModel getPriceAxisConverterModel() {
        return priceAxisConverterModel;
    }

    public boolean isShouldGroupIndicators() {
        return shouldGroupIndicators;
    }

    public boolean isShouldExpandGroupOfIndicators() {
        return shouldExpandGroupOfIndicators;
    }

    /**
     * Replaces the theme without firing an event, so listeners are not told of the swap.
     */
    public void setChartTheme(ChartTheme chartTheme) {
        this.chartTheme = chartTheme;
    }

    /**
     * Swaps the whole object without an event; later calls to the right-margin setters then act on
     * the new object.
     */
    public void setRightMarginSettings(RightMarginSettings rightMarginSettings) {
        this.rightMarginSettings = rightMarginSettings;
    }

    public void setChangeSubscription(boolean changeSubscription) {
        this.changeSubscription = changeSubscription;
    }

    public void setHistoricCorporateEventModel(HistoricCorporateEventModel historicCorporateEventModel) {
        this.historicCorporateEventModel = historicCorporateEventModel;
    }

    /**
     * Only stores the reference; it receives no padding until the next padding setter call that
     * changes a value.
     */
    public void setPriceAxisConverterModel(PriceAxisConverterModel priceAxisConverterModel) {
        this.priceAxisConverterModel = priceAxisConverterModel;
    }
}
