/*
 * Paints the main indicators component and adds trading drawings and their labels pane on top of
 * the base painter's layers. paintAll draws the trading drawings on the indicator layer, unless
 * the labels pane is the active drawing; in that case paintActiveDrawing draws them on the active
 * layer instead. paintMiddle resizes the labels pane to fit the widest trading label and then
 * paints it. The tradings, hovered and additional drawables are set from outside through setters.
 * The passive path reads tradings without a null check, so setTradings must run before paintAll
 * paints.
 */
package com.fenvetro.dxchartpro.trading.swing.subgraph;

import com.fenvetro.dxchartpro.api.trading.dataModel.AbstractTradingAction;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroup;
import com.fenvetro.dxchartpro.api.trading.dataModel.ChartTradeGroupType;
import com.fenvetro.dxchartpro.api.trading.dataModel.Trading;
import com.fenvetro.dxchartpro.api.trading.integration.WaterMarkPaintStrategy;
import com.fenvetro.dxchartpro.base.Drawable;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.core.indicators.Indicator;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.subgraph.SwingMainIndicatorsComponentPainter;
import com.fenvetro.dxchartpro.trading.drawing.TradingActionDrawingModel;
import com.fenvetro.dxchartpro.trading.drawing.TradingDrawingModel;
import com.fenvetro.dxchartpro.trading.drawing.TradingLabelsPanModel;
import com.fenvetro.dxchartpro.trading.drawing.impl.DefaultChartTradingPaintStrategy;
import com.fenvetro.dxchartpro.trading.model.TradingChartData;
import com.fenvetro.dxchartpro.trading.swing.drawing.ModifiableTradingSwingDrawing;
import com.fenvetro.dxchartpro.trading.swing.drawing.SwingTradings;
import com.fenvetro.dxchartpro.trading.swing.drawing.TradingSwingDrawing;
import com.fenvetro.dxchartpro.trading.swing.drawing.TradingSwingLabelsPan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Painter for IndicatorsComponent in trading swing module
 */
public class TradingSwingIndicatorsComponentPainter extends SwingMainIndicatorsComponentPainter<TradingChartData<?>> {
    /**
     * Holds the trading drawings and the labels pane; paintMiddle and paintActiveDrawing skip
     * trading work while it is null.
     */
    private SwingTradings tradings;
    /**
     * Painted last in paintActiveDrawing, so it ends up above the active drawing and every trading
     * drawing.
     */
    private Drawable additionalDrawable;
    /**
     * Kept out of the normal trading loops and painted after them, so the hovered drawing is never
     * painted twice and always lands on top.
     */
    private ActivatableDrawing<?> hoveredDrawable;

    public TradingSwingIndicatorsComponentPainter(List<? extends Indicator<?, ?, ?>> indicators,
                                                  TradingChartData<?> chartData,
                                                  AxisConvertersAndModels convertersAndModels,
                                                  InternalDrawings<?, ?> globalDrawings,
                                                  StringDimensions stringDimensions,
                                                  ChartSettings chartSettings,
                                                  ChartConfiguration chartConfiguration,
                                                  WaterMarkPaintStrategy waterMarkPaintStrategy
    ) {
        super(indicators,
                chartData,
                convertersAndModels,
                globalDrawings,
                stringDimensions,
                chartSettings,
                chartConfiguration,
                waterMarkPaintStrategy
        );
    }

    @Override
    public void paintAll(ChartCanvas g) {
        // The base layers go first so that trading drawings cover them.
        super.paintAll(g);

        /*  While the label pan is active, trading drawings are painted in paintActiveDrawing   */
        if (!isLabelPanActive()) {
            paintPassiveTradingDrawings(g);  // paint trading drawings on Indicator layer
        }
    }

    @Override
    protected void paintMiddle(ChartCanvas g, Indicator<?, ?, ?> subgraphOwner) {
        super.paintMiddle(g, subgraphOwner);

        // With no tradings or an empty list, the pane is neither resized nor painted.
        if (tradings == null || tradings.getDrawingsList().isEmpty()) {
            return;
        }

        // The width is recomputed on every middle pass, before painting, so the pane matches the
        // current label widths.
        updatePaneWidth(g, converters.getPriceAxisConverter(), tradings);

        // While the pane itself is the active drawing it is not painted here.
        if (!isLabelPanActive()) {
            paintLabelPane(g);
        }
    }

    private void paintLabelPane(ChartCanvas g) {
        ((ActivatableDrawing<?>) tradings.getTradingLabelPane()).paint(g, chartData, converters);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void paintActiveDrawing(ChartCanvas g) {
        // Runs only while the labels pane is active. The trading drawings, minus the active and
        // hovered ones, move to this layer, and the hovered one is painted after them.
        if (tradings != null && isLabelPanActive()) {
            Collection<Drawing<?>> exceptDrawings = new ArrayList<>();

            Drawing<?> activeDrawing = getActiveDrawing();
            if (activeDrawing != null) {
                exceptDrawings.add(activeDrawing);
            }

            if (hoveredDrawable != null) {
                // The cast requires the hovered drawable to also be a Drawing.
                exceptDrawings.add((Drawing<?>) hoveredDrawable);
            }

            paintDrawings(g, tradings, exceptDrawings);

            if (hoveredDrawable != null) {
                hoveredDrawable.paint(g, chartData, converters);
            }
        }
        super.paintActiveDrawing(g);
        // The additional drawable is painted after the base active drawing, so it is the topmost
        // item.
        if (additionalDrawable != null) {
            additionalDrawable.paint(g, chartData, converters);
        }
    }

    private void paintPassiveTradingDrawings(ChartCanvas g) {
        // When a trading drawing is active, the other drawings are painted faded, and the excluded
        // set is skipped entirely.
        Collection<Drawing<?>> exceptDrawings = getExceptDrawings();

        List<ActivatableDrawing<?>> drawingsList;
        // A filtered copy is made only when there is something to exclude; otherwise the list from
        // tradings is used as is.
        if (exceptDrawings != null && !exceptDrawings.isEmpty()) {
            drawingsList = tradings.getDrawingsList().stream()
                    .filter(drawing -> !exceptDrawings.contains(drawing))
                    .collect(Collectors.toList());
        } else {
            drawingsList = tradings.getDrawingsList();
        }

        boolean paintFaded = isTradeGroupActive();

        // Only ModifiableTradingSwingDrawing entries are painted here. The hovered one is skipped
        // in the loop and drawn afterwards, even when it belongs to the excluded set.
        drawingsList.stream()
                .filter(drawing -> drawing instanceof ModifiableTradingSwingDrawing && drawing != hoveredDrawable)
                .map(drawing -> (ModifiableTradingSwingDrawing<?, ?>) drawing)
                .forEach(drawing -> {
                    if (paintFaded) {
                        drawing.paintFaded(g, chartData, converters);
                    } else {
                        drawing.paint(g, chartData, converters);
                    }
                });

        if (hoveredDrawable != null) {
            hoveredDrawable.paint(g, chartData, converters);
        }
    }

    private Collection<Drawing<?>> getExceptDrawings() {
        // Works out which trading drawings the passive layer must skip. The result is empty when
        // nothing is active. For a non-trading active drawing, or a trading group whose type is
        // not OCO, it is just the active drawing. For an OCO group it is every drawing whose trade
        // group key equals the active group's key.
        ActivatableDrawing<?> activeDrawing = getActiveDrawing();

        if (activeDrawing == null) {
            return Collections.emptyList();
        }

        if (!isTradeGroupActive()) {
            return Collections.singleton(activeDrawing);
        }

        TradingActionDrawingModel<?> activeDrawingModel = (TradingActionDrawingModel<?>) activeDrawing.getModel();
        ChartTradeGroup activeTradeGroup = activeDrawingModel.getActiveTradeAction().getTradeGroup();

        if (activeTradeGroup.getType() != ChartTradeGroupType.OCO) {
            return Collections.singleton(activeDrawing);
        }

        Collection<Drawing<?>> drawings = new ArrayList<>();

        // Every entry is cast to ModifiableTradingSwingDrawing and its trading to
        // AbstractTradingAction, so for an OCO group the list must hold only such drawings. For
        // example, activating the stop of an OCO stop/limit pair excludes both the stop and the
        // limit.
        for (ActivatableDrawing<?> activatableDrawing : tradings.getDrawingsList()) {
            ModifiableTradingSwingDrawing<?, ?> drawing = (ModifiableTradingSwingDrawing<?, ?>) activatableDrawing;
            TradingActionDrawingModel<?> drawingModel = (TradingActionDrawingModel<?>) drawing.getModel();

            ChartTradeGroup tradeGroup = ((AbstractTradingAction) drawingModel.getTrading()).getTradeGroup();
            if (tradeGroup.getGroupKey().equals(activeTradeGroup.getGroupKey())) {
                drawings.add(drawing);
            }
        }

        return drawings;
    }

    private boolean isTradeGroupActive() {
        // True only when the active drawing is a ModifiableTradingSwingDrawing; a null active
        // drawing gives false.
        return getActiveDrawing() instanceof ModifiableTradingSwingDrawing;
    }

    public boolean isLabelPanActive() {
        ActivatableDrawing<?> activeDrawing = getActiveDrawing();
        // Decided by equality with the pane from tradings, so tradings must be set whenever a
        // drawing is active.
        return activeDrawing != null && activeDrawing.equals(tradings.getTradingLabelPane());
    }

    /*  Updates width of the label pane    */
    private static void updatePaneWidth(
            ChartCanvas g,
            PriceAxisConverter priceConverter,
            @NotNull final SwingTradings tradings
    ) {
        final ActivatableDrawing<?> tradingLabelPane = (ActivatableDrawing<?>) tradings.getTradingLabelPane();

        TradingLabelsPanModel panelModel = (TradingLabelsPanModel) tradingLabelPane.getModel();

        // The width never drops below PREFERRED_WIDTH, even when no label needs that much room.
        int preferredWidth = TradingLabelsPanModel.PREFERRED_WIDTH;

        // Keeps a running maximum, starting from PREFERRED_WIDTH, and passes the current maximum
        // into each getPaneWidth call. For example, with a preferred width of 100 and returns of
        // 80, 130 and 120, the width goes 100, 130, 130.
        for (ActivatableDrawing<?> drawing : tradings.getDrawingsList()) {
            Trading trading = ((TradingDrawingModel<?>) drawing.getModel()).getTrading();
            preferredWidth = Math.max(preferredWidth,
                    DefaultChartTradingPaintStrategy.getPaneWidth(g, panelModel.getPosition(), preferredWidth, priceConverter, trading));
        }

        // The model is written only when the computed width differs from the stored one.
        if (panelModel.getWidth() != preferredWidth) {
            panelModel.setWidth(preferredWidth);
        }
    }

    public boolean isOrderActive() {
        // Narrower than isTradeGroupActive: it checks for the TradingSwingDrawing type.
        return getActiveDrawing() instanceof TradingSwingDrawing;
    }

    public void setTradings(SwingTradings tradings) {
        this.tradings = tradings;
    }

    public void setAdditionalDrawable(Drawable additionalDrawable) {
        this.additionalDrawable = additionalDrawable;
    }

    public void setHoveredDrawable(ActivatableDrawing<?> hoveredDrawable) {
        this.hoveredDrawable = hoveredDrawable;
    }

    public Drawable getAdditionalDrawable() {
        return additionalDrawable;
    }

    public ActivatableDrawing<?> getHoveredDrawable() {
        return hoveredDrawable;
    }
}
