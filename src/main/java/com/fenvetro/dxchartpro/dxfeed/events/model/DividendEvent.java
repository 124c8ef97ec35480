/*
 * Models a dividend event whose constructor fixes its type to DIVIDENDS and stores the gross
 * amount that EventType.DIVIDENDS reads as its value.
 */
package com.fenvetro.dxchartpro.dxfeed.events.model;

import com.fenvetro.dxchartpro.dxfeed.events.EventType;

import java.math.BigDecimal;
import java.time.ZonedDateTime;

public class DividendEvent extends HistoricCorporateEvent {
    private BigDecimal gross;

    public DividendEvent(BigDecimal gross, ZonedDateTime occurredAt, String description) {
        super(occurredAt, EventType.DIVIDENDS, description);
        this.gross = gross;
    }

    public BigDecimal getGross() {
        return gross;
    }
}
