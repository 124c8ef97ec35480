/*
 * Checks that a chart state model tells a registered listener about a key only when its value
 * changes, and stops telling it once the listener is removed. It also checks that a subscription
 * from observeState keeps receiving values on its own, and that getProperty returns the last value
 * set.
 */
package com.fenvetro.dxchartpro.swing.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenvetro.dxchartpro.statemodel.ChartStateEvent;
import com.fenvetro.dxchartpro.statemodel.ChartStateListener;
import com.fenvetro.dxchartpro.statemodel.CoreChartStateKeys;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ChartStateModelImplTest {
    @Test
    void listenersHearChangedKeysOnlyWhileRegistered() {
        ChartStateModelImpl model = new ChartStateModelImpl(null);
        List<ChartStateEvent<?>> events = new ArrayList<>();
        List<String> symbols = new ArrayList<>();
        ChartStateListener listener = events::add;
        model.addStateListener(listener);
        model.observeState(CoreChartStateKeys.SYMBOL_KEY).subscribe(symbols::add);

        model.setProperty(CoreChartStateKeys.SYMBOL_KEY, "AAPL");
        // Setting the same value a second time must raise no event, so the listener still holds
        // one event.
        model.setProperty(CoreChartStateKeys.SYMBOL_KEY, "AAPL");
        assertEquals(1, events.size());
        assertEquals(CoreChartStateKeys.SYMBOL_KEY, events.get(0).getChangedKey());
        assertEquals("AAPL", events.get(0).getNewValue());

        model.removeStateListener(listener);
        // The listener has been removed and stays at one event, but the observeState subscription
        // has no removal and still receives the new symbol.
        model.setProperty(CoreChartStateKeys.SYMBOL_KEY, "IBM");
        assertEquals(1, events.size());
        assertEquals(List.of("AAPL", "IBM"), symbols);
        assertEquals("IBM", model.getProperty(CoreChartStateKeys.SYMBOL_KEY));
    }
}
