/*
 * Declares an asynchronous lookup of a symbol's historic corporate events between two times, with
 * flags that choose whether dividends and earnings are included.
 */
package com.fenvetro.dxchartpro.dxfeed.events;

import com.fenvetro.dxchartpro.dxfeed.events.model.HistoricCorporateEvent;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface EventsApi {

    CompletableFuture<List<HistoricCorporateEvent>> fetchCorporateEvents(String symbol, ZonedDateTime start, ZonedDateTime end, boolean loadDividends, boolean loadEarnings);

}
