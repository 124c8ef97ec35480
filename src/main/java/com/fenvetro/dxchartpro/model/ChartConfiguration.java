/*
 * Holds one chart's settings and announces changes through the inherited fireModelChanged as
 * ConfigurationEvent values. Setters that touch the feed (price type, candle session, time frame,
 * price range, tick amount, corporate-event flags) fire SUBSCRIPTION_CHANGED, subgraph replacement
 * fires SUBGRAPHS_LAYOUT, and crosshair, drawing and link changes fire their own types. Apart from
 * its empty start value, the subgraph array is replaced only by setSubgraphModels, which gives
 * each subgraph the shared ChartSettings, reapplies the stored price increments and refreshes the
 * cached OHLC representation that the is...Enabled checks read. The other fields are plain stored
 * values with no events.
 */
package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.api.model.DefaultTickPeriods;
import com.fenvetro.dxchartpro.base.BaseModel;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.AreaSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BaselineSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.EquivolumeSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HistogramSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HlcBarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HollowSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.LineSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RangeBarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RenkoSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.ScatterSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TickSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TrendSettingsModel;
import com.fenvetro.dxchartpro.data.TimeFrame;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingModels;
import com.fenvetro.dxchartpro.event.ConfigurationEvent;
import com.fenvetro.dxchartpro.event.SubgraphEvent;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.ohlc.AreaStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.BarStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.BaselineStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.CandleStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.EquivolumeStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.HeikinAshiStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.HistogramStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.HlcBarStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.HollowStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.LineStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.ohlc.RangeBarStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.RenkoStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.ScatterStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.TickStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.TrendStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.LinkMode;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;
import com.fenvetro.dxchartpro.utils.HistoricCorporateEventsUtil;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;
import com.dxfeed.glossary.PriceIncrements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.jetbrains.annotations.Nullable;

public class ChartConfiguration extends BaseModel<ConfigurationEvent.Type, ConfigurationEvent> implements DrawingModels {

    /**
     * Start value of priceRangeAmount; because setPriceRangeAmount ignores null, the field never
     * becomes null.
     */
    private static final double DEFAULT_PRICE_RANGE_AMOUNT = 0.1;

    /**
     * Start values of the deprecated frame size fields, which this class only stores and returns.
     */
    public static final int DEFAULT_APPLICATION_FRAME_WIDTH = 1_000;
    public static final int DEFAULT_APPLICATION_FRAME_HEIGHT = 600;

    private String symbol;

    @Deprecated
    private int frameWidth = DEFAULT_APPLICATION_FRAME_WIDTH;

    @Deprecated
    private int frameHeight = DEFAULT_APPLICATION_FRAME_HEIGHT;

    /**
     * Both position fields start at Integer.MIN_VALUE, and this class only stores and returns
     * them.
     */
    @Deprecated
    private int framePositionX = Integer.MIN_VALUE;

    @Deprecated
    private int framePositionY = Integer.MIN_VALUE;

    private CandlePrice priceType = CandlePrice.LAST;
    @NonNull private CandleSession candleSessionType = CandleSession.REGULAR;
    @NonNull private TimeFrame timeFrame = TimeFrame.createDefault();
    private CrosshairMode crosshairMode = CrosshairMode.WITH_DATABOX;
    private DrawingMode drawingMode = DrawingMode.NO;
    private SharedSymbolSettings sharedSymbolSettings = new SharedSymbolSettings();

    private SubgraphModel[] subgraphModels = new SubgraphModel[0];
    /**
     * One SymbolModel per chart style, fifteen in all, each wrapping a fresh style object;
     * getDefaultIndicatorModels returns whatever sits at index 0, which is the bar-style model
     * unless setSymbolModels replaces the array.
     */
    private SymbolModel<?>[] symbolModels = new SymbolModel<?>[] {
        new SymbolModel<>(new BarSettingsModel(new BarStyle())),
        new SymbolModel<>(new CandleSettingsModel(new CandleStyle())),
        new SymbolModel<>(new LineSettingsModel(new LineStyle())),
        new SymbolModel<>(new AreaSettingsModel(new AreaStyle())),
        new SymbolModel<>(new HlcBarSettingsModel(new HlcBarStyle())),
        new SymbolModel<>(new HeikinAshiSettingsModel(new HeikinAshiStyle())),
        new SymbolModel<>(new RangeBarSettingsModel(new RangeBarStyle())),
        new SymbolModel<>(new RenkoSettingsModel(new RenkoStyle())),
        new SymbolModel<>(new TickSettingsModel(new TickStyle())),
        new SymbolModel<>(new EquivolumeSettingsModel(new EquivolumeStyle())),
        new SymbolModel<>(new HollowSettingsModel(new HollowStyle())),
        new SymbolModel<>(new BaselineSettingsModel(new BaselineStyle())),
        new SymbolModel<>(new TrendSettingsModel(new TrendStyle())),
        new SymbolModel<>(new ScatterSettingsModel(new ScatterStyle())),
        new SymbolModel<>(new HistogramSettingsModel(new HistogramStyle()))
    };
    private Map<String, List<DrawingModel>> drawingModels = new HashMap<>();
    private Map<Class<?>, DrawingModel> defaultsForDrawingModels = new HashMap<>();

    /**
     * Five slots, all null at start; this class never fills them and only hands the array out or
     * replaces it.
     */
    private IndicatorId[] recentIndicators = new IndicatorId[5];

    private ChartSettings chartSettings = new ChartSettings();
    private SymbolModel<? extends SymbolSettingsModel> defaultModel;
    private Map<IndicatorId, StudyModel> defaultsForIndicatorModels = new HashMap<>();
    private PriceIncrements priceIncrements;
    /**
     * Boxed but never null, since only setPriceRangeAmount assigns it after construction and it
     * rejects null.
     */
    private Double priceRangeAmount = DEFAULT_PRICE_RANGE_AMOUNT;
    /**
     * Same rule as priceRangeAmount: setTickAmount drops null, so the default stays until a
     * non-null value arrives.
     */
    private Integer tickAmount = DefaultTickPeriods.DEFAULT;
    private LinkMode linkMode = LinkMode.UNLINKED;

    private boolean isSymbolForex;

    @NonNull private Map<String, String> shortcuts = new HashMap<>();

    /**
     * Cached representation of the symbol model, refreshed whenever the subgraph models are set.
     */
    private OhlcRepresentation symbolModelOhlcRepresentation;

    /**
     * Keeps every field default, including a new ChartSettings of its own.
     */
    public ChartConfiguration() {
    }

    /**
     * Swaps the default ChartSettings for the given one; subgraphs receive this instance only when
     * setSubgraphModels runs later.
     */
    public ChartConfiguration(ChartSettings chartSettings) {
        this.chartSettings = chartSettings;
    }

    /**
     * Fires SUBSCRIPTION_CHANGED even when the value is unchanged, unlike the range and tick
     * setters.
     */
    public void setPriceType(CandlePrice priceType) {
        this.priceType = priceType;
        fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.SUBSCRIPTION_CHANGED));
    }

    /**
     * Keeps only subgraphs with at least one indicator, in their original order. For example,
     * indicator counts 2, 0, 1 leave the first and third. The early return skips the rebuild and
     * the SUBGRAPHS_LAYOUT event. Because hasEmptySubgraphs is also true when all studies are
     * hidden, the rebuild and event still happen then, even with no empty subgraph.
     */
    public void removeEmptySubgraphs() {
        if (!hasEmptySubgraphs()) {
            return;
        }
        SubgraphModel[] subgraphModels = getSubgraphModels();
        List<SubgraphModel> newModels = new ArrayList<>(subgraphModels.length);
        for (SubgraphModel model : subgraphModels) {
            if (model.getIndicatorModels().length != 0) {
                newModels.add(model);
            }
        }
        // Going through setSubgraphModels gives the kept models the chart settings, the price
        // increments, a fresh cached representation and the layout event.
        setSubgraphModels(newModels.toArray(new SubgraphModel[0]));
    }

    /**
     * True if any subgraph has zero indicator models, or if the chart settings hide all studies;
     * an empty subgraph array yields false from the stream part.
     */
    private boolean hasEmptySubgraphs() {
        return Arrays.stream(subgraphModels).anyMatch(model -> model.getIndicatorModels().length == 0) ||
                chartSettings.getHideAllStudies();
    }

    /**
     * Stores the increments and pushes them into the current subgraphs; no event is fired. A null
     * value is stored, but the subgraphs keep whatever increments they already had.
     */
    public void changePriceIncrement(PriceIncrements priceIncrements) {
        this.priceIncrements = priceIncrements;
        applyPriceIncrementToSubgraphModels(priceIncrements);
    }

    private void applyPriceIncrementToSubgraphModels(@Nullable PriceIncrements priceIncrements) {
        if (priceIncrements != null) {
            for (SubgraphModel subgraphModel : subgraphModels) {
                // Fractional prices are turned on for the main subgraph and off for every other
                // one, every time increments are applied.
                subgraphModel.getPriceAxisConfiguration().setUseFractionalPrices(subgraphModel.isItMainSubgraph());
                subgraphModel.getPriceAxisConfiguration().setPriceIncrements(priceIncrements);
            }
        }
    }

    /**
     * Drops subgraphs with no indicators and makes room for the rest by shrinking the main
     * subgraph. Only non-empty subgraphs whose configuration and height are non-null count. For
     * example, main 600 with others of 150 and 100 gives the main subgraph 350. If several are
     * marked main, the last one seen wins.
     */
    public void restoreHiddenSubgraphs() {
        SubgraphModel[] subgraphModels = getSubgraphModels();
        List<SubgraphModel> newModels = new ArrayList<>(subgraphModels.length);
        SubgraphModel mainSubgraphModel = null;
        int mainSubgraphHeight = 0;
        int subgraphsHeight = 0;
        for (SubgraphModel model : subgraphModels) {
            if (model.getIndicatorModels().length != 0) {
                newModels.add(model);
                if (model.getSubgraphConfiguration() != null &&
                        model.getSubgraphConfiguration().getSubgraphHeight() != null) {
                    if (model.isItMainSubgraph()) {
                        mainSubgraphModel = model;
                        mainSubgraphHeight = model.getSubgraphConfiguration().getSubgraphHeight();
                    } else {
                        subgraphsHeight += model.getSubgraphConfiguration().getSubgraphHeight();
                    }
                }
            }
        }

        // The strict comparison leaves the main height unchanged when the others need as much or
        // more room. For example, main 200 against others totalling 250 or 200 keeps 200, so the
        // result never drops to zero or below.
        if (mainSubgraphModel != null && mainSubgraphHeight > subgraphsHeight) {
            mainSubgraphModel.getSubgraphConfiguration().setSubgraphHeight(mainSubgraphHeight - subgraphsHeight);
        }

        // Unlike removeEmptySubgraphs, this always rebuilds and fires SUBGRAPHS_LAYOUT, even when
        // nothing was dropped or resized.
        setSubgraphModels(newModels.toArray(new SubgraphModel[0]));
    }

    /**
     * The helper receives both the old and the new time frame, so it must run before the field is
     * overwritten; afterwards SUBSCRIPTION_CHANGED fires unconditionally.
     */
    public void setTimeFrame(@NonNull TimeFrame timeFrame) {
        HistoricCorporateEventsUtil.setEarningAndDividendFlag(this.timeFrame, timeFrame, chartSettings);
        this.timeFrame = timeFrame;
        fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.SUBSCRIPTION_CHANGED));
    }

    public void setPriceRangeAmount(Double priceRangeAmount) {
        // Null is ignored, and so is a value equal to the current one: setting 0.1 twice fires
        // only on the first call, and only if the field was not 0.1 already.
        if (priceRangeAmount != null && !priceRangeAmount.equals(this.priceRangeAmount)) {
            this.priceRangeAmount = priceRangeAmount;
            fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.SUBSCRIPTION_CHANGED));
        }
    }

    public void setTickAmount(Integer tickAmount) {
        if (tickAmount != null && !tickAmount.equals(this.tickAmount)) {
            this.tickAmount = tickAmount;
            fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.SUBSCRIPTION_CHANGED));
        }
    }

    /**
     * Stores the given array itself, then applies settings, increments and the representation
     * cache before firing SUBGRAPHS_LAYOUT, so listeners see a consistent state. Passing no
     * arguments leaves an empty array, after which lookups return null.
     */
    public void setSubgraphModels(SubgraphModel... subgraphModels) {
        this.subgraphModels = subgraphModels;
        for (SubgraphModel sm : this.subgraphModels) {
            sm.setChartSettings(chartSettings);
        }
        // Reapplies increments saved by changePriceIncrement so newly set subgraphs get them too;
        // nothing happens while they are null.
        applyPriceIncrementToSubgraphModels(priceIncrements);
        updateCachedSymbolModelRepresentation();

        fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.SUBGRAPHS_LAYOUT));
    }

    /**
     * Takes the first SymbolModel found across the subgraphs and caches its representation, or
     * null when none exists. Later changes to that model's settings are not seen until subgraphs
     * are set again.
     */
    private void updateCachedSymbolModelRepresentation() {
        SymbolModel<?> symbolModel = findIndicatorModel(SymbolModel.class);
        symbolModelOhlcRepresentation = symbolModel != null ? symbolModel.getSettings().getRepresentation() : null;
    }

    /**
     * Scans subgraphs in array order and returns the first non-null match from SubgraphModel's own
     * lookup; returns null when no subgraph matches or the array is empty.
     */
    public <T extends IndicatorModel> T findIndicatorModel(Class<T> modelClass) {
        for (SubgraphModel subgraphModel : subgraphModels) {
            T indicatorModel = subgraphModel.findIndicatorModel(modelClass);
            if (indicatorModel != null) {
                return indicatorModel;
            }
        }
        return null;
    }

    /**
     * Same first-match scan as the class-based lookup, keyed by the subscription instead.
     */
    public TunableIndicatorModel findIndicatorModel(ChartlessIndicatorSubscription indicatorSubscription) {
        for (SubgraphModel subgraphModel : subgraphModels) {
            TunableIndicatorModel indicatorModel = subgraphModel.findIndicatorModel(indicatorSubscription);
            if (indicatorModel != null) {
                return indicatorModel;
            }
        }
        return null;
    }

    public void setCrosshairMode(CrosshairMode crosshairMode) {
        this.crosshairMode = crosshairMode;
        fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.CROSSHAIR_MODE));
    }

    public void setDrawingMode(DrawingMode drawingMode) {
        this.drawingMode = drawingMode;
        fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.DRAWING_MODE));
    }

    /**
     * Returns a new one-element array holding the current symbolModels[0]; if setSymbolModels
     * stored an empty array, this throws ArrayIndexOutOfBoundsException.
     */
    public IndicatorModel[] getDefaultIndicatorModels() {
        return new IndicatorModel[] {symbolModels[0]};
    }

    public @NonNull CandleSession getCandleSessionType() {
        return candleSessionType;
    }

    public void setCandleSessionType(@NonNull CandleSession candleSessionType) {
        this.candleSessionType = candleSessionType;
        fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.SUBSCRIPTION_CHANGED));
    }

    /**
     * Updates the earnings flag inside the shared chart settings, fires SUBSCRIPTION_CHANGED here,
     * then asks the chart settings to fire its own REPAINT event. The Lombok null check rejects a
     * null Boolean first.
     */
    public void setShowEarningWithSubscription(@NonNull Boolean showEarning) {
        chartSettings.getHistoricCorporateEventModel().getEarningsEvent().setShowEvent(showEarning);
        fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.SUBSCRIPTION_CHANGED));
        chartSettings.fireModelChanged(SubgraphEvent.REPAINT);
    }

    /**
     * Same sequence as the earnings variant, applied to the dividends event.
     */
    public void setShowDividendWithSubscription(@NonNull Boolean showDividend) {
        chartSettings.getHistoricCorporateEventModel().getDividendsEvent().setShowEvent(showDividend);
        fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.SUBSCRIPTION_CHANGED));
        chartSettings.fireModelChanged(SubgraphEvent.REPAINT);
    }

    /**
     * These three checks read only the cache set in setSubgraphModels, so all return false while
     * no subgraph holds a SymbolModel.
     */
    public boolean isEquivolumeEnabled() {
        return symbolModelOhlcRepresentation == OhlcRepresentation.EQUIVOLUME;
    }

    public boolean isHeikinAshiEnabled() {
        return symbolModelOhlcRepresentation == OhlcRepresentation.HEIKIN_ASHI;
    }

    public boolean isBaselineEnabled() {
        return symbolModelOhlcRepresentation == OhlcRepresentation.BASELINE;
    }

    /**
     * Null and the current mode are both ignored, so LINK_MODE fires only on a real change.
     */
    public void setLinkMode(LinkMode linkMode) {
        if (linkMode != null && this.linkMode != linkMode) {
            this.linkMode = linkMode;
            fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.LINK_MODE));
        }
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Fires no event, unlike most feed-related setters.
     */
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @Deprecated
    public int getFrameWidth() {
        return frameWidth;
    }

    @Deprecated
    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    @Deprecated
    public int getFrameHeight() {
        return frameHeight;
    }

    @Deprecated
    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    @Deprecated
    public int getFramePositionX() {
        return framePositionX;
    }

    @Deprecated
    public void setFramePositionX(int framePositionX) {
        this.framePositionX = framePositionX;
    }

    @Deprecated
    public int getFramePositionY() {
        return framePositionY;
    }

    @Deprecated
    public void setFramePositionY(int framePositionY) {
        this.framePositionY = framePositionY;
    }

    public CandlePrice getPriceType() {
        return priceType;
    }

    public @NonNull TimeFrame getTimeFrame() {
        return timeFrame;
    }

    public CrosshairMode getCrosshairMode() {
        return crosshairMode;
    }

    public DrawingMode getDrawingMode() {
        return drawingMode;
    }

    public SharedSymbolSettings getSharedSymbolSettings() {
        return sharedSymbolSettings;
    }

    public void setSharedSymbolSettings(SharedSymbolSettings sharedSymbolSettings) {
        this.sharedSymbolSettings = sharedSymbolSettings;
    }

    public SubgraphModel[] getSubgraphModels() {
        return subgraphModels;
    }

    public SymbolModel<?>[] getSymbolModels() {
        return symbolModels;
    }

    public void setSymbolModels(SymbolModel<?>[] symbolModels) {
        this.symbolModels = symbolModels;
    }

    @Override
    public Map<String, List<DrawingModel>> getDrawingModels() {
        return drawingModels;
    }

    @Override
    public void setDrawingModels(Map<String, List<DrawingModel>> drawingModels) {
        this.drawingModels = drawingModels;
    }

    public Map<Class<?>, DrawingModel> getDefaultsForDrawingModels() {
        return defaultsForDrawingModels;
    }

    public void setDefaultsForDrawingModels(Map<Class<?>, DrawingModel> defaultsForDrawingModels) {
        this.defaultsForDrawingModels = defaultsForDrawingModels;
    }

    public IndicatorId[] getRecentIndicators() {
        return recentIndicators;
    }

    public void setRecentIndicators(IndicatorId[] recentIndicators) {
        this.recentIndicators = recentIndicators;
    }

    public ChartSettings getChartSettings() {
        return chartSettings;
    }

    /**
     * Existing subgraphs keep the old settings object; only the next setSubgraphModels call hands
     * them this one.
     */
    public void setChartSettings(ChartSettings chartSettings) {
        this.chartSettings = chartSettings;
    }

    public SymbolModel<? extends SymbolSettingsModel> getDefaultModel() {
        return defaultModel;
    }

    public void setDefaultModel(SymbolModel<? extends SymbolSettingsModel> defaultModel) {
        this.defaultModel = defaultModel;
    }

    public Map<IndicatorId, StudyModel> getDefaultsForIndicatorModels() {
        return defaultsForIndicatorModels;
    }

    public void setDefaultsForIndicatorModels(Map<IndicatorId, StudyModel> defaultsForIndicatorModels) {
        this.defaultsForIndicatorModels = defaultsForIndicatorModels;
    }

    public PriceIncrements getPriceIncrements() {
        return priceIncrements;
    }

    public Double getPriceRangeAmount() {
        return priceRangeAmount;
    }

    public Integer getTickAmount() {
        return tickAmount;
    }

    public LinkMode getLinkMode() {
        return linkMode;
    }

    public boolean isSymbolForex() {
        return isSymbolForex;
    }

    public void setSymbolForex(boolean isSymbolForex) {
        this.isSymbolForex = isSymbolForex;
    }

    public @NonNull Map<String, String> getShortcuts() {
        return shortcuts;
    }

    public void setShortcuts(@NonNull Map<String, String> shortcuts) {
        this.shortcuts = shortcuts;
    }

    public OhlcRepresentation getSymbolModelOhlcRepresentation() {
        return symbolModelOhlcRepresentation;
    }

}
