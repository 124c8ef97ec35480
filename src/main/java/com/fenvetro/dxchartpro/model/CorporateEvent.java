/*
 * Mutable display settings for one kind of corporate event: visibility flags, a line style and
 * icon data keyed by long. Lombok generates the constructors and accessors, and only setShowEvent
 * is written by hand.
 */
package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class CorporateEvent {
    private boolean showEvent = false;
    private boolean showEventLines = true;
    private Map<Long, HistoricCorporateEventImageIconData> historicEventImageIconDataMap = new HashMap<>();
    private LineStyle eventLineStyle = new LineStyle(2, IndicatorPlotLineStyle.SOLID);
    private boolean updateCorporateEvent = true;

    /**
     * Turning the event on also clears updateCorporateEvent, while turning it off leaves that flag
     * unchanged.
     */
    public void setShowEvent(final boolean showEvent) {
        this.showEvent = showEvent;
        if (showEvent) {
            this.updateCorporateEvent = false;
        }
    }
}
