/*
 * Data for one event icon: when the event occurred, the icon's x and y position, its value, event
 * type and image. Lombok supplies a builder and accessors, plus a package-private all-args
 * constructor that the builder uses.
 */
package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.dxfeed.events.EventType;

import java.math.BigDecimal;
import java.time.ZonedDateTime;

import javax.swing.ImageIcon;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class HistoricCorporateEventImageIconData {
    private ZonedDateTime occuredAt;
    private int imageIconX;
    private int imageIconY;
    private BigDecimal value;
    private EventType eventType;
    private ImageIcon icon;
}
