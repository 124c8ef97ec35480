package com.fenvetro.dxchartpro.trading.drawing;

import com.dxfeed.glossary.PriceIncrements;
import com.fenvetro.dxchartpro.api.trading.dataModel.*;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageProvider.DxL10NMessageProvider;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class TradingActionDrawingModelTest {

    @Test
    void dragUpAndCancelGoToTheListenerWithoutTouchingTheLiveOrder() {
        L10N.setMessageProvider(new DxL10NMessageProvider("en"));
        ChartTradeGroup group = ChartTradeGroupFactory.createGroup(new ChartGroupKey("1", "AAPL"), ChartTradeGroupType.SINGLE);
        ChartOrder order = new ChartOrderBuilder(1L).setSymbol("AAPL").setPositionCode("1").setQuantity(10d)
                .setLimitPrice(100d).setModifiable(true).build();
        group.addMaster(order);
        OrderModel model = new OrderModel(order, new TradingLabelsPanModel(new ChartSettings()));
        List<Object> calls = new ArrayList<>();
        model.setUpdateTradingListener(new TradingActionDrawingModel.UpdateTradingActionListener() {
            public void update(ChartTradeGroup tradeGroup) { calls.add(tradeGroup.getMasters().iterator().next().getPrice()); }
            public void cancel(ChartTradingAction tradeAction) { calls.add(tradeAction); }
            public void up(ChartTradingAction activeAction) { calls.add("up " + activeAction.getPrice()); }
            public void down(ChartTradingAction activeAction) { calls.add("down " + activeAction.getPrice()); }
        });

        model.setActivePrice(order.getKey(), 101d);
        assertEquals(101d, model.getPrice());
        model.updatingFinished();
        model.up(order.getKey(), PriceIncrements.valueOf(0.25));
        model.down(order.getKey(), PriceIncrements.valueOf(0.25));
        model.cancel(order.getKey());
        assertEquals(List.of(101d, "up 101.25", "down 101.0", order), calls);
        assertEquals(100d, order.getPrice());

        model.gotoRegularState();
        assertEquals(100d, model.getPrice());
    }

    @Test
    void labelsPaneStaysInsideTheAreaAndSavesOnlyWhenFinished() {
        ChartSettings settings = new ChartSettings();
        TradingLabelsPanModel pane = new TradingLabelsPanModel(settings);
        pane.setPosition(900);
        assertEquals(900, pane.getPosition());
        pane.setAreaWidth(800);
        assertEquals(800 - TradingLabelsPanModel.PREFERRED_WIDTH, pane.getPosition());
        assertNull(settings.getTradingLabelsPanelPosition());
        pane.updateFinished();
        assertEquals(680, settings.getTradingLabelsPanelPosition());
        assertEquals(680, new TradingLabelsPanModel(settings).getPosition());
    }
}
