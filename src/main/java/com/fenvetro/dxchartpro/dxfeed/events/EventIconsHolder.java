/*
 * Loads the earnings and dividends icons from class-relative resources when the class initializes,
 * into one static map that later registrations and lookups share.
 */
package com.fenvetro.dxchartpro.dxfeed.events;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class EventIconsHolder {

    private static Map<EventType, ImageIcon> eventIcons = new HashMap<>();

    static {
        eventIcons.put(EventType.EARNINGS, new ImageIcon(EventIconsHolder.class.getResource("earnings_icon.png")));
        eventIcons.put(EventType.DIVIDENDS, new ImageIcon(EventIconsHolder.class.getResource("dividends_icon.png")));
    }

    /**
     * Overwrites any icon already stored for this type, including the built-in ones.
     */
    public static void addIcon(EventType eventType, ImageIcon icon) {
        eventIcons.put(eventType, icon);
    }

    /**
     * Returns null when no icon is registered for the type.
     */
    public static ImageIcon getHistoricCorporateEventIcon(EventType eventType) {
        return eventIcons.get(eventType);
    }
}
