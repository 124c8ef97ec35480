/*
 * Models an earnings event whose constructor fixes its type to EARNINGS and stores the actual
 * figure that EventType.EARNINGS reads as its value.
 */
package com.fenvetro.dxchartpro.dxfeed.events.model;

import com.fenvetro.dxchartpro.dxfeed.events.EventType;

import java.math.BigDecimal;
import java.time.ZonedDateTime;

public class EarningEvent extends HistoricCorporateEvent {
    private BigDecimal actual;

    public EarningEvent(BigDecimal actual, ZonedDateTime occurredAt, String description) {
        super(occurredAt, EventType.EARNINGS, description);
        this.actual = actual;
    }

    public BigDecimal getActual() {
        return actual;
    }
}
