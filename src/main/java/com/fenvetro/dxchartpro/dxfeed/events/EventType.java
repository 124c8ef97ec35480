/*
 * Tags each corporate event kind with a display label and a rule that reads its chart value from
 * the matching event subclass: actual earnings or gross dividend.
 */
package com.fenvetro.dxchartpro.dxfeed.events;

import com.fenvetro.dxchartpro.dxfeed.events.model.DividendEvent;
import com.fenvetro.dxchartpro.dxfeed.events.model.EarningEvent;
import com.fenvetro.dxchartpro.dxfeed.events.model.HistoricCorporateEvent;

import java.math.BigDecimal;

public enum EventType {

    EARNINGS("Earnings") {
        @Override
        public BigDecimal getValue(HistoricCorporateEvent historicCorporateEvent) {
            return ((EarningEvent) historicCorporateEvent).getActual();
        }
    },
    DIVIDENDS("Dividends") {
        @Override
        public BigDecimal getValue(HistoricCorporateEvent historicCorporateEvent) {
            return ((DividendEvent) historicCorporateEvent).getGross();
        }
    };

    public final String label;

    EventType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The event must be the subclass that matches this constant, or the cast throws
     * ClassCastException; DividendEvent and EarningEvent set the matching constant in their
     * constructors.
     */
    public abstract BigDecimal getValue(HistoricCorporateEvent historicCorporateEvent);
}
