/*
 * Holds chart-wide display and interaction options and tells listeners which SubgraphEvent each
 * change needs. Most setters compare the new value with the stored one and call fireModelChanged
 * only when it differs, so repeated identical calls cause no repaint. The event depends on the
 * option: REPAINT for styling and margins, PRICE_AXIS_AUTOSCALE for the fit flags, and HIDE_/SHOW_
 * pairs for visibility toggles. Some setters only store the value and fire nothing. Padding
 * changes also go to a PriceAxisConverterModel, but only after one has been attached through
 * setPriceAxisConverterModel.
 */
package com.fenvetro.dxchartpro.chart.settings;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.event.SubgraphEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverterModel;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;

/**
 * Global chart settings
 */
public class ChartSettings extends SimpleModel<SubgraphEvent> implements DrawingSettings {

    //----------------- APPEARANCE --------------------------
    private ChartTheme chartTheme = new ChartTheme();

    /**
     * draw session breaks if true
     */
    private boolean showSessionBreaks = false;

    /**
     * kind of lines to draw session breaks
     */
    @NonNull
    @NotNull
    private IndicatorPlotLineStyle sessionBreaksStyle = IndicatorPlotLineStyle.SOLID;

    /**
     * Transparency percentage of extendedHours Opacity
     */
    private int extendedHoursOpacity = 30;

    /**
     * Transparency percentage of session breaks
     */
    private int sessionBreaksOpacity = 30;
    /**
     * Starts unselected with a value of 0. setRightMarginValue and setRightMarginSelected change
     * this object in place and fire REPAINT from this model, while replacing it through
     * setRightMarginSettings fires nothing.
     */
    private RightMarginSettings rightMarginSettings = new RightMarginSettings(false, 0);

    //----------------- TRADING --------------------------
    private Integer tradingLabelsPanelPosition;
    /**
     * Both trading-label fields start null, and their setters store a changed value without
     * notifying any listener.
     */
    private Integer tradingLabelsPanelWidth;

    //----------------- ADJUSTMENT --------------------------
    private Collection<DrawingType> drawingsToAdjust = Collections.emptyList();
    /**
     * Snapping and magnet sensitivity use setters that only store changed values and fire no
     * event; magnetSensitivity starts null.
     */
    private boolean snapToCandle;
    private Integer magnetSensitivity;

    /**
     * Both paddings start null; their setters copy a changed value into the attached price axis
     * converter as its top or bottom offset before firing REPAINT.
     */
    private Integer topPadding;
    private Integer bottomPadding;
    private boolean hideAllDrawings;

    //----------------- INDICATORS --------------------------
    private boolean hideAllStudies;
    /**
     * Hiding orders fires HIDE_ORDERS or SHOW_ORDERS, while toggling the indicator description
     * fires SHOW_INDICATORS in either direction.
     */
    private boolean hideAllOrders;
    private boolean hideIndicatorsDescription;

    /**
     * Each of the three fit flags fires PRICE_AXIS_AUTOSCALE when its value changes.
     */
    private boolean fitDrawings;
    private boolean fitHighLow;
    private boolean fitOrdersPositions;
    /**
     * Wicks are on by default; switching them either way fires REPAINT.
     */
    private boolean showWicks = true;

    /**
     * Plain flag whose setter neither compares values nor fires an event.
     */
    private boolean changeSubscription;

    private HistoricCorporateEventModel historicCorporateEventModel = new HistoricCorporateEventModel();
    /**
     * Stays null until setPriceAxisConverterModel is called; while it is null the padding setters
     * skip forwarding, and paddings set earlier are not pushed when it is attached later.
     */
    private PriceAxisConverterModel priceAxisConverterModel;
    /**
     * Setting grouping fires GROUP_INDICATORS on every call, while setting expansion fires
     * nothing.
     */
    private boolean shouldGroupIndicators;
    private boolean shouldExpandGroupOfIndicators;

    /**
     * Objects.equals handles null on either side, so a change from null to 0 fires REPAINT, while
     * setting 5 when 5 is stored does nothing.
     */
    public void setRightMarginValue(Integer rightMargin) {
        if (!Objects.equals(rightMarginSettings.getRightMarginValue(), rightMargin)) {
            this.rightMarginSettings.setRightMarginValue(rightMargin);
            fireModelChanged(SubgraphEvent.REPAINT);
        }
    }

    /**
     * The boolean is boxed for Objects.equals, which gives the same result as a plain != test.
     */
    public void setRightMarginSelected(boolean isRightMarginSelected) {
        if (!Objects.equals(rightMarginSettings.isRightMarginSelected(), isRightMarginSelected)) {
            this.rightMarginSettings.setRightMarginSelected(isRightMarginSelected);
            fireModelChanged(SubgraphEvent.REPAINT);
        }
    }

    public boolean isShowWicks() {
        return showWicks;
    }

    public void setShowWicks(boolean showWicks) {
        if (!Objects.equals(this.showWicks, showWicks)) {
            this.showWicks = showWicks;
            fireModelChanged(SubgraphEvent.REPAINT);
        }
    }

    public Integer getTradingLabelsPanelPosition() {
        return tradingLabelsPanelPosition;
    }

    public void setTradingLabelsPanelPosition(Integer position) {
        if (!Objects.equals(this.tradingLabelsPanelPosition, position)) {
            this.tradingLabelsPanelPosition = position;
        }
    }

    public Integer getTradingLabelsPanelWidth() {
        return tradingLabelsPanelWidth;
    }

    public void setTradingLabelsPanelWidth(Integer width) {
        if (!Objects.equals(this.tradingLabelsPanelWidth, width)) {
            this.tradingLabelsPanelWidth = width;
        }
    }

    /**
     * The collection is stored by reference, not copied, so later edits made through the caller's
     * reference show up here without any event. The stored collection's equals decides whether
     * anything changed, so for lists an equal sequence of elements counts as no change.
     */
    public void setDrawingsToAdjust(Collection<DrawingType> drawings) {
        if (!Objects.equals(this.drawingsToAdjust, drawings)) {
            this.drawingsToAdjust = drawings;
            fireModelChanged(SubgraphEvent.REPAINT);
        }
    }

    /**
     * Returns the stored reference itself; until a setter runs, this is the immutable empty list
     * from Collections.emptyList.
     */
    public Collection<DrawingType> getDrawingsToAdjust() {
        return drawingsToAdjust;
    }

    public boolean getSnapToCandle() {
        return snapToCandle;
    }

    public void setSnapToCandle(boolean snapToCandle) {
        if (!Objects.equals(this.snapToCandle, snapToCandle)) {
            this.snapToCandle = snapToCandle;
        }
    }

    public Integer getMagnetSensitivity() {
        return magnetSensitivity;
    }

    public void setMagnetSensitivity(Integer magnetSensitivity) {
        if (!Objects.equals(this.magnetSensitivity, magnetSensitivity)) {
            this.magnetSensitivity = magnetSensitivity;
        }
    }

    public Integer getTopPadding() {
        return topPadding;
    }

    /**
     * The converter gets the new offset before REPAINT is fired, so listeners that repaint on the
     * event already see the updated offset.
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

    public Integer getBottomPadding() {
        return bottomPadding;
    }

    /**
     * Mirrors setTopPadding, using the bottom offset of the converter.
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
     * The event tells listeners the direction: HIDE_DRAWINGS when hiding and SHOW_DRAWINGS when
     * showing.
     */
    public void setHideAllDrawings(boolean hide) {
        if (this.hideAllDrawings != hide) {
            this.hideAllDrawings = hide;
            fireModelChanged(hide ? SubgraphEvent.HIDE_DRAWINGS : SubgraphEvent.SHOW_DRAWINGS);
        }
    }

    public boolean getHideAllStudies() {
        return hideAllStudies;
    }

    public void setHideAllStudies(boolean hide) {
        if (this.hideAllStudies != hide) {
            this.hideAllStudies = hide;
            fireModelChanged(hide ? SubgraphEvent.HIDE_INDICATORS : SubgraphEvent.SHOW_INDICATORS);
        }
    }

    public boolean getHideIndicatorsDescription() {
        return hideIndicatorsDescription;
    }

    /**
     * Fires SHOW_INDICATORS both when descriptions are hidden and when they are shown again.
     */
    public void setHideIndicatorsDescription(boolean hide) {
        if (this.hideIndicatorsDescription != hide) {
            this.hideIndicatorsDescription = hide;
            fireModelChanged(SubgraphEvent.SHOW_INDICATORS);
        }
    }

    @Override
    public boolean getHideAllOrders() {
        return hideAllOrders;
    }

    public void setHideAllOrders(boolean hide) {
        if (this.hideAllOrders != hide) {
            this.hideAllOrders = hide;
            fireModelChanged(hide ? SubgraphEvent.HIDE_ORDERS : SubgraphEvent.SHOW_ORDERS);
        }
    }

    public boolean isFitDrawings() {
        return fitDrawings;
    }

    public void setFitDrawings(boolean fitDrawings) {
        if (!Objects.equals(this.fitDrawings, fitDrawings)) {
            this.fitDrawings = fitDrawings;
            fireModelChanged(SubgraphEvent.PRICE_AXIS_AUTOSCALE);
        }
    }

    public boolean isFitHighLow() {
        return fitHighLow;
    }

    public void setFitHighLow(boolean fitHighLow) {
        if (!Objects.equals(this.fitHighLow, fitHighLow)) {
            this.fitHighLow = fitHighLow;
            fireModelChanged(SubgraphEvent.PRICE_AXIS_AUTOSCALE);
        }
    }

    public boolean isFitOrdersPositions() {
        return fitOrdersPositions;
    }

    public void setFitOrdersPositions(boolean fitOrdersPositions) {
        if (!Objects.equals(this.fitOrdersPositions, fitOrdersPositions)) {
            this.fitOrdersPositions = fitOrdersPositions;
            fireModelChanged(SubgraphEvent.PRICE_AXIS_AUTOSCALE);
        }
    }

    public boolean isShouldGroupIndicators() {
        return shouldGroupIndicators;
    }

    /**
     * There is no change check here, so calling this with the current value still fires
     * GROUP_INDICATORS.
     */
    public void setShouldGroupIndicators(boolean shouldGroupIndicators) {
        this.shouldGroupIndicators = shouldGroupIndicators;
        this.fireModelChanged(SubgraphEvent.GROUP_INDICATORS);
    }

    public boolean isShouldExpandGroupOfIndicators() {
        return shouldExpandGroupOfIndicators;
    }

    /**
     * Stored only; no comparison and no event.
     */
    public void setShouldExpandGroupOfIndicators(boolean shouldExpandGroupOfIndicators) {
        this.shouldExpandGroupOfIndicators = shouldExpandGroupOfIndicators;
    }

    public int getExtendedHoursOpacity() {
        return extendedHoursOpacity;
    }

    /**
     * The value is stored as given, with no check against a range; the default is 30.
     */
    public void setExtendedHoursOpacity(int opacity) {
        if (this.extendedHoursOpacity != opacity) {
            this.extendedHoursOpacity = opacity;
            fireModelChanged(SubgraphEvent.REPAINT);
        }
    }

    public boolean isShowSessionBreaks() {
        return showSessionBreaks;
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
     * Compares with != before assigning, and fires REPAINT only when a different style instance is
     * passed.
     */
    public void setSessionBreaksStyle(@NonNull @NotNull IndicatorPlotLineStyle sessionBreaksStyle) {
        if (sessionBreaksStyle != this.sessionBreaksStyle) {
            this.sessionBreaksStyle = sessionBreaksStyle;
            fireModelChanged(SubgraphEvent.REPAINT);
        }
    }

    public int getSessionBreaksOpacity() {
        return sessionBreaksOpacity;
    }

    /**
     * Like the extended-hours opacity, the value is not range-checked; the default is 30.
     */
    public void setSessionBreaksOpacity(int sessionBreaksOpacity) {
        if (this.sessionBreaksOpacity != sessionBreaksOpacity) {
            this.sessionBreaksOpacity = sessionBreaksOpacity;
            fireModelChanged(SubgraphEvent.REPAINT);
        }
    }

    /**
     * Replaces the theme object without firing an event; theme switches go through ChartTheme's
     * own setters.
     */
    public void setChartTheme(ChartTheme chartTheme) {
        this.chartTheme = chartTheme;
    }

    public ChartTheme getChartTheme() {
        return chartTheme;
    }

    public RightMarginSettings getRightMarginSettings() {
        return rightMarginSettings;
    }

    /**
     * Replaces the margin object without an event; later setRightMargin calls change the new
     * object.
     */
    public void setRightMarginSettings(RightMarginSettings rightMarginSettings) {
        this.rightMarginSettings = rightMarginSettings;
    }

    public boolean isChangeSubscription() {
        return changeSubscription;
    }

    public void setChangeSubscription(boolean changeSubscription) {
        this.changeSubscription = changeSubscription;
    }

    public HistoricCorporateEventModel getHistoricCorporateEventModel() {
        return historicCorporateEventModel;
    }

    public void setHistoricCorporateEventModel(HistoricCorporateEventModel historicCorporateEventModel) {
        this.historicCorporateEventModel = historicCorporateEventModel;
    }

    /**
     * Only stores the reference; current padding values are not copied into the new converter
     * here.
     */
    public void setPriceAxisConverterModel(PriceAxisConverterModel priceAxisConverterModel) {
        this.priceAxisConverterModel = priceAxisConverterModel;
    }
}
