/*
 * Holds a chart's configuration and notifies listeners through fireModelChanged when some of it
 * changes. Price type, session, time frame and the earnings or dividend flags fire
 * SUBSCRIPTION_CHANGED. Subgraph replacement fires SUBGRAPHS_LAYOUT, and crosshair and drawing
 * mode changes fire their own types. Every other setter only stores its value. Each subgraph
 * installed through setSubgraphModels is bound to the current chartSettings and given the stored
 * price increments when they are non-null. changePriceIncrement pushes new increments into the
 * subgraphs already present.
 */
package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.base.BaseModel;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.SymbolModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.AreaSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HlcBarSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.LineSettingsModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettingsModel;
import com.fenvetro.dxchartpro.data.TimeFrame;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingModels;
import com.fenvetro.dxchartpro.event.ConfigurationEvent;
import com.fenvetro.dxchartpro.event.SubgraphEvent;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.ohlc.AreaStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.BarStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.CandleStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.HeikinAshiStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.HlcBarStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.LineStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;
import com.fenvetro.dxchartpro.utils.HistoricCorporateEventsUtil;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;
import com.dxfeed.glossary.PriceIncrements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;

import org.jetbrains.annotations.Nullable;

public class ChartConfiguration extends BaseModel<ConfigurationEvent.Type, ConfigurationEvent> implements DrawingModels {
    /**
     * Initial values of frameWidth and frameHeight.
     */
    public static final int DEFAULT_APPLICATION_FRAME_WIDTH = 1000;
    public static final int DEFAULT_APPLICATION_FRAME_HEIGHT = 600;

    private String symbol;
    private int frameWidth = DEFAULT_APPLICATION_FRAME_WIDTH;
    private int frameHeight = DEFAULT_APPLICATION_FRAME_HEIGHT;
    /**
     * Both coordinates stay at Integer.MIN_VALUE until setFramePositionX or setFramePositionY is
     * called.
     */
    private int framePositionX = Integer.MIN_VALUE;
    private int framePositionY = Integer.MIN_VALUE;
    private CandlePrice priceType = CandlePrice.LAST;
    /**
     * Kept non-null because setCandleSessionType throws NullPointerException on null before
     * assigning.
     */
    @NonNull private CandleSession candleSessionType = CandleSession.REGULAR;
    private TimeFrame timeFrame = TimeFrame.createDefault();
    private CrosshairMode crosshairMode = CrosshairMode.WITH_DATABOX;
    private DrawingMode drawingMode = DrawingMode.NO;
    private SharedSymbolSettings sharedSymbolSettings = new SharedSymbolSettings();
    private SubgraphModel[] subgraphModels = new SubgraphModel[0];
    /**
     * One symbol model per chart style, in this order: bar, candle, line, area, HLC bar,
     * Heikin-Ashi. Element 0 is the fallback in getDefaultIndicatorModels.
     */
    private SymbolModel<?>[] symbolModels = {
        new SymbolModel<>(new BarSettingsModel(new BarStyle())),
        new SymbolModel<>(new CandleSettingsModel(new CandleStyle())),
        new SymbolModel<>(new LineSettingsModel(new LineStyle())),
        new SymbolModel<>(new AreaSettingsModel(new AreaStyle())),
        new SymbolModel<>(new HlcBarSettingsModel(new HlcBarStyle())),
        new SymbolModel<>(new HeikinAshiSettingsModel(new HeikinAshiStyle()))
    };
    /**
     * Exposed through the DrawingModels interface; the getter and setter hand the map over by
     * reference, not as a copy.
     */
    private Map<String, List<DrawingModel>> drawingModels = new HashMap<>();
    /**
     * Starts as five null slots. The deprecated setter can replace it with an array of any length.
     */
    private IndicatorId[] recentIndicators = new IndicatorId[5];
    private ChartSettings chartSettings = new ChartSettings();
    /**
     * defaultModel, defaultIndicatorModels and priceIncrements start null.
     * getDefaultIndicatorModels supplies a fallback for the second, and
     * applyPriceIncrementToSubgraphModels ignores a null third.
     */
    private SymbolModel<? extends SymbolSettingsModel> defaultModel;
    private IndicatorModel[] defaultIndicatorModels;
    private PriceIncrements priceIncrements;
    private boolean isSymbolForex;


    public ChartConfiguration() {}

    public ChartConfiguration(ChartSettings chartSettings) {
        this.chartSettings = chartSettings;
    }

    public CandlePrice getPriceType() {
        return priceType;
    }

    /**
     * Fires SUBSCRIPTION_CHANGED on every call, even when the value is unchanged, because there is
     * no equality check.
     */
    public void setPriceType(CandlePrice priceType) {
        this.priceType = priceType;
        fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.SUBSCRIPTION_CHANGED));
    }

    public TimeFrame getTimeFrame() {
        return timeFrame;
    }

    /**
     * Keeps, in order, only the subgraphs holding at least one indicator model. It installs them
     * through setSubgraphModels so settings binding, price increments and SUBGRAPHS_LAYOUT all
     * apply. The event fires even if nothing was removed.
     */
    public void removeEmptySubgraphs() {
        SubgraphModel[] subgraphModels = getSubgraphModels();
        List<SubgraphModel> newModels = new ArrayList<>(subgraphModels.length);
        for (SubgraphModel model : subgraphModels) {
            if (model.getIndicatorModels().length != 0) {
                newModels.add(model);
            }
        }
        setSubgraphModels(newModels.toArray(new SubgraphModel[newModels.size()]));
    }

    /**
     * Stores the increments for subgraphs installed later and applies them to the current ones. A
     * null value is stored but leaves existing axes untouched, and no event is fired.
     */
    public void changePriceIncrement(PriceIncrements newInc) {
        this.priceIncrements = newInc;
        applyPriceIncrementToSubgraphModels(newInc);
    }

    /**
     * Only the main subgraph's price axis gets fractional prices; every other subgraph has them
     * switched off.
     */
    private void applyPriceIncrementToSubgraphModels(@Nullable PriceIncrements newPriceIncrements) {
        if (newPriceIncrements != null) {
            for (SubgraphModel subgraphModel : subgraphModels) {
                subgraphModel.getPriceAxisConfiguration().setUseFractionalPrices(subgraphModel.isItMainSubgraph());
                subgraphModel.getPriceAxisConfiguration().setPriceIncrements(newPriceIncrements);
            }
        }
    }

    /**
     * Drops subgraphs without indicators and shrinks the main subgraph by the summed heights of
     * the remaining others. Only subgraphs with a non-null configuration and height count. If
     * several report isItMainSubgraph, the last one is taken as main.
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
                if (model.getSubgraphConfiguration() != null && model.getSubgraphConfiguration().getSubgraphHeight() != null) {
                    if (model.isItMainSubgraph()) {
                        mainSubgraphModel = model;
                        mainSubgraphHeight = model.getSubgraphConfiguration().getSubgraphHeight();
                    } else {
                        subgraphsHeight += model.getSubgraphConfiguration().getSubgraphHeight();
                    }
                }
            }
        }
        // For example, main 600 with others of 100 and 150 becomes 350. If the others sum to 600
        // or more, the main height is left as it is.
        if (mainSubgraphModel != null && mainSubgraphHeight > subgraphsHeight) {
            mainSubgraphModel.getSubgraphConfiguration().setSubgraphHeight(mainSubgraphHeight - subgraphsHeight);
        }
        setSubgraphModels(newModels.toArray(new SubgraphModel[newModels.size()]));
    }

    public void setTimeFrame(TimeFrame newTimeFrame) {
        // The helper receives the old and the new time frame, so it must run before the field is
        // overwritten; otherwise it would see the new frame twice.
        HistoricCorporateEventsUtil.setEarningAndDividendFlag(timeFrame, newTimeFrame, chartSettings);
        this.timeFrame = newTimeFrame;
        fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.SUBSCRIPTION_CHANGED));
    }

    public SubgraphModel[] getSubgraphModels() {
        return subgraphModels;
    }

    /**
     * Stores the array by reference and then binds each subgraph to the current chartSettings. It
     * then reapplies the stored price increments, so subgraphs added after changePriceIncrement
     * get them too.
     */
    public void setSubgraphModels(SubgraphModel... subgraphModels) {
        this.subgraphModels = subgraphModels;
        for (SubgraphModel sm : this.subgraphModels) {
            sm.setChartSettings(chartSettings);
        }
        applyPriceIncrementToSubgraphModels(priceIncrements);
        fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.SUBGRAPHS_LAYOUT));
    }

    /**
     * Collects into a HashSet, so an equal subscription coming from several subgraphs appears
     * once.
     */
    public Set<ChartlessIndicatorSubscription> collectIndicatorSubscriptions() {
        Set<ChartlessIndicatorSubscription> result = new HashSet<>();
        for (SubgraphModel subgraphModel : subgraphModels) {
            result.addAll(subgraphModel.collectIndicatorSubscriptions());
        }
        return result;
    }

    /**
     * Searches the subgraphs in array order and returns the first match, or null if none has a
     * model of that class.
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

    public SymbolModel<?>[] getSymbolModels() {
        return symbolModels;
    }

    /**
     * Unlike setSubgraphModels, this fires no event.
     */
    public void setSymbolModels(SymbolModel<?>... symbolModels) {
        this.symbolModels = symbolModels;
    }

    public void setCrosshairMode(CrosshairMode crosshairMode) {
        this.crosshairMode = crosshairMode;
        fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.CROSSHAIR_MODE));
    }

    public CrosshairMode getCrosshairMode() {
        return crosshairMode;
    }

    public DrawingMode getDrawingMode() {
        return drawingMode;
    }

    public void setDrawingMode(DrawingMode drawingMode) {
        this.drawingMode = drawingMode;
        fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.DRAWING_MODE));
    }

    public ChartSettings getChartSettings() {
        return chartSettings;
    }

    /**
     * Existing subgraphs keep their old settings; only subgraphs installed later through
     * setSubgraphModels are bound to the new object.
     */
    public void setChartSettings(ChartSettings chartSettings) {
        this.chartSettings = chartSettings;
    }

    @Override
    public Map<String, List<DrawingModel>> getDrawingModels() {
        return drawingModels;
    }

    @Override
    public void setDrawingModels(Map<String, List<DrawingModel>> drawingModels) {
        this.drawingModels = drawingModels;
    }

    public SharedSymbolSettings getSharedSymbolSettings() {
        return sharedSymbolSettings;
    }

    public void setSharedSymbolSettings(SharedSymbolSettings sharedSymbolSettings) {
        this.sharedSymbolSettings = sharedSymbolSettings;
    }

    public IndicatorId[] getRecentIndicators() {
        return recentIndicators;
    }

    @Deprecated
    public void setRecentIndicators(IndicatorId... recentIndicators) {
        this.recentIndicators = recentIndicators;
    }

    public SymbolModel<? extends SymbolSettingsModel> getDefaultModel() {
        return defaultModel;
    }

    public void setDefaultModel(SymbolModel<? extends SymbolSettingsModel> defaultModel) {
        this.defaultModel = defaultModel;
    }

    /**
     * @param models - default indicator models; when not set, the first symbol model is used
     */
    public void setDefaultIndicatorModels(IndicatorModel... models) {
        this.defaultIndicatorModels = models;
    }

    public IndicatorModel[] getDefaultIndicatorModels() {
        // The fallback builds a new one-element array on each call, holding whatever
        // symbolModels[0] is at the time; that is the bar model unless setSymbolModels replaced
        // the array.
        return defaultIndicatorModels != null ? defaultIndicatorModels : new IndicatorModel[]{ symbolModels[0] };
    }

    @NonNull
    public CandleSession getCandleSessionType() {
        return candleSessionType;
    }

    public void setCandleSessionType(@NonNull CandleSession candleSession) {
        // Rejects null before any state changes or events, so the field and the getter's @NonNull
        // contract hold.
        if (candleSession == null) throw new NullPointerException("candleSessionType is marked non-null but is null");
        this.candleSessionType = candleSession;
        fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.SUBSCRIPTION_CHANGED));
    }

    public void setShowEarningWithSubscription(@NonNull Boolean showEarning) {
        if (showEarning == null) throw new NullPointerException("showEarning is marked non-null but is null");
        // The flag is set first, then listeners get SUBSCRIPTION_CHANGED, then chartSettings fires
        // REPAINT, so both notifications see the new value.
        chartSettings.getHistoricCorporateEventModel().getEarningsEvent().setShowEvent(showEarning);
        fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.SUBSCRIPTION_CHANGED));
        chartSettings.fireModelChanged(SubgraphEvent.REPAINT);
    }

    public void setShowDividendWithSubscription(@NonNull Boolean showDividend) {
        if (showDividend == null) {
            throw new NullPointerException("showDividend is marked non-null but is null");
        }
        // Same sequence as setShowEarningWithSubscription, applied to the dividends event.
        chartSettings.getHistoricCorporateEventModel().getDividendsEvent().setShowEvent(showDividend);
        fireModelChanged(new ConfigurationEvent(ConfigurationEvent.Type.SUBSCRIPTION_CHANGED));
        chartSettings.fireModelChanged(SubgraphEvent.REPAINT);
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        // Changing the symbol fires no event here, unlike the subscription-related setters.
        this.symbol = symbol;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public int getFramePositionX() {
        return framePositionX;
    }

    public void setFramePositionX(int framePositionX) {
        this.framePositionX = framePositionX;
    }

    public int getFramePositionY() {
        return framePositionY;
    }

    public void setFramePositionY(int framePositionY) {
        this.framePositionY = framePositionY;
    }

    public PriceIncrements getPriceIncrements() {
        return priceIncrements;
    }

    public boolean isSymbolForex() {
        return isSymbolForex;
    }

    public void setSymbolForex(boolean symbolForex) {
        isSymbolForex = symbolForex;
    }
}
