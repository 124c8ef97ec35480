/*
 * Holds the shared data of a corporate event: time, kind and description are set once in the
 * constructor and then only read through getters.
 */
package com.fenvetro.dxchartpro.dxfeed.events.model;

import com.fenvetro.dxchartpro.dxfeed.events.EventType;

import java.time.ZonedDateTime;

public class HistoricCorporateEvent {
    private ZonedDateTime occurredAt;
    private EventType eventType;
    private String description;

    /**
     * Stores the arguments as given; each subclass passes its own fixed type here.
     */
    public HistoricCorporateEvent(ZonedDateTime occurredAt, EventType eventType, String description) {
        this.occurredAt = occurredAt;
        this.eventType = eventType;
        this.description = description;
    }

    public ZonedDateTime getOccurredAt() {
        return occurredAt;
    }

    public EventType getEventType() {
        return eventType;
    }

    public String getDescription() {
        return description;
    }
}
