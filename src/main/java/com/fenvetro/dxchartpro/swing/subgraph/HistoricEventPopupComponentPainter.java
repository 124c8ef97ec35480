/*
 * Holds the event under the mouse, which is set from outside, and paints it when asked. A null
 * event, or an event kind switched off in the chart settings, paints nothing. The box is sized
 * from the canvas font metrics and kept within the canvas width and below its top edge.
 */
package com.fenvetro.dxchartpro.swing.subgraph;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.dxfeed.events.EventType;
import com.fenvetro.dxchartpro.model.CorporateEvent;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventImageIconData;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventModel;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.FontMetrics;
import java.time.format.DateTimeFormatter;

/**
 * Paints the popup of the corporate event icon under the mouse: the event kind with its date, and
 * its value, in a box above the icon.
 */
public class HistoricEventPopupComponentPainter {
    private static final int PADDING = 4;
    private final ChartSettings chartSettings;
    private HistoricCorporateEventImageIconData activeEvent;

    public HistoricEventPopupComponentPainter(ChartSettings chartSettings) {
        this.chartSettings = chartSettings;
    }

    public void setActiveHistoricEventPopupInfo(HistoricCorporateEventImageIconData activeEvent) {
        this.activeEvent = activeEvent;
    }

    public void paintHistoricEventPopup(ChartCanvas g) {
        if (activeEvent == null || !isShown(activeEvent.getEventType())) {
            return;
        }
        // A new formatter is built from the host's date pattern on every paint, so a changed
        // pattern applies on the next paint.
        String date = activeEvent.getOccuredAt()
            .format(DateTimeFormatter.ofPattern(HostSpecificationReference.getDateTimePatternProvider().getDatePattern()));
        String[] lines = {activeEvent.getEventType().getLabel() + " " + date,
            activeEvent.getValue() == null ? "" : activeEvent.getValue().toPlainString()};
        FontMetrics metrics = g.getFontMetrics();
        int width = Math.max(metrics.stringWidth(lines[0]), metrics.stringWidth(lines[1])) + 2 * PADDING;
        int height = 2 * metrics.getHeight() + 2 * PADDING;
        // The box's left edge starts at the icon and moves left when the box would pass the right
        // edge, never below 0: an icon at 580 on a 600-wide canvas with a 60-wide box gives x =
        // 540.
        int x = Math.max(0, Math.min(activeEvent.getImageIconX(), g.getWidth() - width));
        // The box's bottom sits at the icon's y. Near the top it is clamped to 0 and then overlaps
        // the icon.
        int y = Math.max(0, activeEvent.getImageIconY() - height);
        Theme theme = ThemeLoader.getCurrentTheme();
        g.setColor(theme.getHistoricEventPopupBackground());
        g.fillRect(x, y, width, height);
        g.setColor(theme.getHistoricEventPopupBorderColor());
        g.drawRect(x, y, width, height);
        g.setColor(theme.getHistoricEventPopupForeground());
        for (int i = 0; i < lines.length; i++) {
            // The baseline of line i is the ascent below the top padding plus i line heights.
            g.drawString(lines[i], x + PADDING, y + PADDING + metrics.getAscent() + i * metrics.getHeight());
        }
    }

    private boolean isShown(EventType eventType) {
        HistoricCorporateEventModel model = chartSettings.getHistoricCorporateEventModel();
        // Every kind other than DIVIDENDS uses the earnings setting.
        CorporateEvent event = eventType == EventType.DIVIDENDS ? model.getDividendsEvent() : model.getEarningsEvent();
        return event.isShowEvent();
    }
}
