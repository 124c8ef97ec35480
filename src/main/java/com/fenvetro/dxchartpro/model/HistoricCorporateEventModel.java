/*
 * Groups the display settings for earnings and dividends, the events API handle and the fetched
 * list of historic corporate events. Both settings start as fresh CorporateEvent objects with
 * their defaults and the list starts empty. The API handle stays null unless it is set through the
 * constructor or its setter. Getters return the stored objects themselves, so callers change this
 * model's state directly.
 */
package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.dxfeed.events.EventsApi;
import com.fenvetro.dxchartpro.dxfeed.events.model.HistoricCorporateEvent;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
public class HistoricCorporateEventModel {
    private CorporateEvent earningsEvent = new CorporateEvent();
    private CorporateEvent dividendsEvent = new CorporateEvent();
    private EventsApi historicCorporateEventApi;
    private List<HistoricCorporateEvent> historicCorporateEventsData = new ArrayList<>();

    public CorporateEvent getEarningsEvent() {
        return earningsEvent;
    }

    public CorporateEvent getDividendsEvent() {
        return dividendsEvent;
    }

    public EventsApi getHistoricCorporateEventApi() {
        return historicCorporateEventApi;
    }

    public List<HistoricCorporateEvent> getHistoricCorporateEventsData() {
        return historicCorporateEventsData;
    }

    public void setEarningsEvent(CorporateEvent earningsEvent) {
        this.earningsEvent = earningsEvent;
    }

    public void setDividendsEvent(CorporateEvent dividendsEvent) {
        this.dividendsEvent = dividendsEvent;
    }

    public void setHistoricCorporateEventApi(EventsApi historicCorporateEventApi) {
        this.historicCorporateEventApi = historicCorporateEventApi;
    }

    /**
     * Replaces the list reference, so changes to the list held before no longer affect this model.
     */
    public void setHistoricCorporateEventsData(List<HistoricCorporateEvent> historicCorporateEventsData) {
        this.historicCorporateEventsData = historicCorporateEventsData;
    }
}
