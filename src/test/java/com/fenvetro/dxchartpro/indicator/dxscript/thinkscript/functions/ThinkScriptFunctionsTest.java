package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.glossary.PriceIncrements;
import com.fenvetro.dxchartpro.data.FundamentalType;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.AverageType;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ArrayItemDouble;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArray;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayDouble;
import com.fenvetro.dxsp.ji.FunContext;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.jupiter.api.Test;

/**
 * Script functions called directly, as the script engine calls them.
 */
class ThinkScriptFunctionsTest {

    @Test
    void timestampIsInMillisecondsLikeTheBarTime() {
        assertEquals(1_704_067_200_000.0, ModuleTsDateFunctions.timestamp("UTC", 2024, 1, 1, 0, 0, 0));
    }
}
