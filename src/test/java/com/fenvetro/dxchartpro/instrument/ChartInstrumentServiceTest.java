/*
 * Checks that the instrument service, built from loaded profiles, gives the expected type, price
 * step and trading schedule per symbol. It also expects an empty result for an unknown symbol and
 * no schedule for a profile without one.
 */
package com.fenvetro.dxchartpro.instrument;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.dxfeed.event.candle.CandlePrice;
import com.fenvetro.dxchartpro.ChartInstrument;
import com.fenvetro.dxchartpro.model.ChartInstrumentType;
import java.util.Optional;
import java.util.Set;
import org.junit.jupiter.api.Test;

class ChartInstrumentServiceTest {
    @Test
    void givesInstrumentWithScheduleFromProfile() throws Exception {
        ChartInstrumentService service = new DefaultChartInstrumentServiceBuilder()
            .setInstrumentProfileProvider(new StaticInstrumentProfileProvider(
                InstrumentProfileUtils.loadInstrumentProfiles(getClass().getResource("profiles.txt"))))
            .setChartInstrumentFactory(new DefaultChartInstrumentFactory(profile -> Set.of(CandlePrice.LAST)))
            .build();

        // getInstrument emits an Optional; blockingGet waits for it, and orElseThrow fails the
        // test if it is empty.
        ChartInstrument eur = service.getInstrument("EUR/USD").blockingGet().orElseThrow();
        assertEquals(ChartInstrumentType.FOREX, eur.getType());
        // Compared with a tolerance of 1e-12 because the step is a double.
        assertEquals(0.0001, eur.getPriceIncrements().getPriceIncrement(), 1e-12);
        assertNotNull(eur.getTradingSchedule());
        assertEquals("America/New_York", eur.getTradingSchedule().getTimeZone().getID());

        assertEquals(ChartInstrumentType.STOCK, service.getInstrument("IBM").blockingGet().orElseThrow().getType());
        // An unknown symbol is expected to yield an empty Optional rather than an error.
        assertEquals(Optional.empty(), service.getInstrument("NONE").blockingGet());
        // orElse(true) makes an absent instrument fail as well, so this passes only when the
        // instrument exists and its schedule is null.
        assertFalse(service.getInstrument("NOHOURS").blockingGet().map(i -> i.getTradingSchedule() != null).orElse(true));
    }
}
