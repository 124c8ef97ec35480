/*
 * Checks that the trading labels pane is pulled back inside the area when the area narrows, and
 * that its position reaches the chart settings only on updateFinished.
 */
package com.fenvetro.dxchartpro.trading.drawing;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TradingLabelsPanModelTest {

    @Test
    void labelsPaneStaysInsideTheAreaAndSavesOnlyWhenFinished() {
        ChartSettings settings = new ChartSettings();
        TradingLabelsPanModel pane = new TradingLabelsPanModel(settings);
        pane.setPosition(900);
        assertEquals(900, pane.getPosition());
        pane.setAreaWidth(800);
        // With an 800-wide area the position becomes 800 minus the preferred width; the later 680
        // means that width is 120.
        assertEquals(800 - TradingLabelsPanModel.PREFERRED_WIDTH, pane.getPosition());
        assertNull(settings.getTradingLabelsPanelPosition());
        pane.updateFinished();
        assertEquals(680, settings.getTradingLabelsPanelPosition());
        assertEquals(680, new TradingLabelsPanModel(settings).getPosition());
    }
}
