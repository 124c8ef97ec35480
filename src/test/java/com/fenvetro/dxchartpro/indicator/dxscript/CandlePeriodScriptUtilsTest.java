/*
 * Checks that a 90-minute candle period survives conversion to the script's double value and back.
 */
package com.fenvetro.dxchartpro.indicator.dxscript;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;
import org.junit.jupiter.api.Test;

class CandlePeriodScriptUtilsTest {

    @Test
    void ninetyMinutesComeBackAsTheSamePeriod() {
        CandlePeriod period = CandlePeriod.valueOf(90, CandleType.MINUTE);
        double scriptValue = CandlePeriodScriptUtilsKt.toScriptValue(period);
        // CandlePeriod equality covers both the value 90 and the MINUTE type, so both must come
        // back unchanged.
        assertEquals(period, CandlePeriodScriptUtilsKt.toCandlePeriod(scriptValue));
    }
}
