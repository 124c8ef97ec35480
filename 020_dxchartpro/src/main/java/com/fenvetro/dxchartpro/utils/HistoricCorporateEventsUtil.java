/*
 * Loads historic dividend and earnings events for a symbol into the chart settings'
 * HistoricCorporateEventModel and draws them as icons along the bottom of the chart. The update
 * flags on the earnings and dividends CorporateEvent objects control whether a fetch runs: the
 * update method sets both flags once it fetches, and a time frame change clears them so the next
 * update loads the history again. Each event's icon data is cached per event type, keyed by its
 * epoch milliseconds, and a successful fetch empties those caches. Icon positions are recomputed
 * on every draw from the time axis converter, so the icons follow scrolling and zooming.
 */
package com.fenvetro.dxchartpro.utils;

import com.fenvetro.dxchartpro.SystemTimeProvider;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.data.TimeFrame;
import com.fenvetro.dxchartpro.dxfeed.events.EventIconsHolder;
import com.fenvetro.dxchartpro.dxfeed.events.EventType;
import com.fenvetro.dxchartpro.dxfeed.events.HistoricCorporateEventConstants;
import com.fenvetro.dxchartpro.dxfeed.events.model.HistoricCorporateEvent;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.CorporateEvent;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventImageIconData;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventModel;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.util.CollectionUtils;

import java.awt.Image;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistoricCorporateEventsUtil {

    private static final Logger log = LoggerFactory.getLogger(HistoricCorporateEventsUtil.class);

    /**
     * Passing null for either Boolean flag throws NullPointerException when it is unboxed in
     * fetchHistoricData. The fetch blocks on get(), so the calling thread waits until the result
     * arrives or the fetch fails.
     */
    public static void updateHistoricCorporateEventsData(ChartConfiguration chartConfiguration,
                                                         TimeFrame timeFrame,
                                                         final Boolean fetchDividends,
                                                         final Boolean fetchEarnings,
                                                         final String symbol) {

        final ChartSettings chartSettings = chartConfiguration.getChartSettings();
        final HistoricCorporateEventModel historicCorporateEventModel = chartSettings.getHistoricCorporateEventModel();

        // The symbol switch below needs this value from before setSymbol runs, and the skip check
        // further down reuses it.
        final boolean isCurrentSymbol = chartConfiguration.getSymbol().equalsIgnoreCase(symbol);

        /*
        Prevent execution next step if new symbol and both events disabled
        */
        if (!isCurrentSymbol && fetchHistoricData(fetchEarnings, fetchDividends)) {
            // With a new symbol and neither event requested, the symbol is not stored here and the
            // method returns at the next check.
            chartConfiguration.setSymbol(symbol);
            // Old events are dropped straight away, so icons from the previous symbol are not
            // drawn while the new fetch runs.
            historicCorporateEventModel.setHistoricCorporateEventsData(new ArrayList<>());
            historicCorporateEventModel.getEarningsEvent().setUpdateCorporateEvent(fetchEarnings);
            historicCorporateEventModel.getDividendsEvent().setUpdateCorporateEvent(fetchDividends);
        }

        final CorporateEvent earningsEvent = historicCorporateEventModel.getEarningsEvent();
        final CorporateEvent dividendsEvent = historicCorporateEventModel.getDividendsEvent();

        /*
        Skip fetching if both events are disabled, or if the symbol is the same and both events are already updated
         */
        if (!fetchHistoricData(fetchDividends, fetchEarnings) ||
                isCurrentSymbol && !fetchHistoricData(!dividendsEvent.isUpdateCorporateEvent(), !earningsEvent.isUpdateCorporateEvent())) {
            return;
        }

        /*
        Mark both events as updated so the history is not fetched again
         */
        earningsEvent.setUpdateCorporateEvent(true);
        dividendsEvent.setUpdateCorporateEvent(true);

        try {
            final ZonedDateTime endAt = ZonedDateTime.now();
            final ZonedDateTime startAt = buildStartDateTime(timeFrame);
            final long elapsedTimeStart = System.currentTimeMillis();
            // Each event type is requested only when both its feature constant and its argument
            // are true.
            final List<HistoricCorporateEvent> result = historicCorporateEventModel.getHistoricCorporateEventApi()
                    .fetchCorporateEvents(
                            symbol,
                            startAt,
                            endAt,
                            HistoricCorporateEventConstants.HISTORIC_CORPORATE_EVENTS_DIVIDENDS_FEATURE_ENABLE_FLAG && fetchDividends,
                            HistoricCorporateEventConstants.HISTORIC_CORPORATE_EVENTS_EARNINGS_FEATURE_ENABLE_FLAG && fetchEarnings
                    ).get();

            historicCorporateEventModel.setHistoricCorporateEventsData(result);
            // The cached icon data is keyed only by timestamp, so it is cleared to keep entries
            // from the previous data from being reused for the new events.
            historicCorporateEventModel.getEarningsEvent().getHistoricEventImageIconDataMap().clear();
            historicCorporateEventModel.getDividendsEvent().getHistoricEventImageIconDataMap().clear();
            log.info("Historic corporate events data fetched successfully. {} records were returned for {} milliseconds",
                    result.size(), (System.currentTimeMillis() - elapsedTimeStart));
        } catch (InterruptedException | RuntimeException | ExecutionException e) {
            log.warn("Fetching Historic corporate events data failed.", e);
        }

    }

    /*
        Reset earnings/dividends update flags on time frame change, so the history is fetched again
     */
    public static void setEarningAndDividendFlag(TimeFrame currentTimeFrame, TimeFrame newTimeFrame, ChartSettings chartSettings) {
        // The flags are cleared only when the time value actually differs and at least one event
        // type is shown; otherwise the cached history stays in use.
        HistoricCorporateEventModel historicCorporateEventModel = chartSettings.getHistoricCorporateEventModel();

        final boolean isTimeFrameChanged = newTimeFrame.getTime()
                .compareTo(currentTimeFrame.getTime()) != 0;
        if (isTimeFrameChanged && isHistoricCorporateEventActive(chartSettings)) {
            historicCorporateEventModel.getEarningsEvent().setUpdateCorporateEvent(false);
            historicCorporateEventModel.getDividendsEvent().setUpdateCorporateEvent(false);
        }
    }

    public static void drawEarningsAndDividendsIcons(ChartCanvas g, TimeAxisConverter converter, ChartSettings chartSettings) {
        HistoricCorporateEventModel historicCorporateEventModel = chartSettings.getHistoricCorporateEventModel();
        List<HistoricCorporateEvent> historicCorporateEventsData = historicCorporateEventModel.getHistoricCorporateEventsData();
        // This map is shared by both event types during one pass, so a dividend and an earnings
        // event with the same timestamp are stacked rather than drawn over each other.
        Map<Long, Integer> xCoordsInUse = new HashMap<>();
        if (CollectionUtils.notEmpty(historicCorporateEventsData)) {
            for (HistoricCorporateEvent historicCorporateEvent : historicCorporateEventsData) {
                // Each event is drawn only when its own type is shown; events of other types are
                // ignored.
                if (historicCorporateEventModel.getDividendsEvent().isShowEvent() && historicCorporateEvent.getEventType() == EventType.DIVIDENDS) {
                    Map<Long, HistoricCorporateEventImageIconData> historicDividendsImageIconMap = historicCorporateEventModel.getDividendsEvent().getHistoricEventImageIconDataMap();
                    drawIcon(g, converter, xCoordsInUse, historicDividendsImageIconMap, historicCorporateEvent);
                }

                if (historicCorporateEventModel.getEarningsEvent().isShowEvent() && historicCorporateEvent.getEventType() == EventType.EARNINGS) {
                    Map<Long, HistoricCorporateEventImageIconData> historicEarningsImageIconMap = historicCorporateEventModel.getEarningsEvent().getHistoricEventImageIconDataMap();
                    drawIcon(g, converter, xCoordsInUse, historicEarningsImageIconMap, historicCorporateEvent);
                }

            }
        }
    }

    @NotNull
    private static ZonedDateTime buildStartDateTime(TimeFrame timeFrame) {
        // Converts the time frame's start, computed against the system clock, from epoch
        // milliseconds to a date-time in the system default zone.
        long timeFromCurrentTime = timeFrame.getTime().getFromTime(new SystemTimeProvider.DefaultSystemTimeProvider());
        Instant instant = Instant.ofEpochMilli(timeFromCurrentTime);
        return ZonedDateTime.ofInstant(instant, ZoneId.systemDefault());
    }

    private static boolean isHistoricCorporateEventActive(ChartSettings chartSettings) {
        HistoricCorporateEventModel historicCorporateEventModel = chartSettings.getHistoricCorporateEventModel();
        return fetchHistoricData(historicCorporateEventModel.getEarningsEvent().isShowEvent(),
                historicCorporateEventModel.getDividendsEvent().isShowEvent());
    }

    private static void drawIcon(ChartCanvas g, TimeAxisConverter converter, Map<Long, Integer> xCoordsInUseMap,
                                 Map<Long, HistoricCorporateEventImageIconData> historicEventImageIconDataMap,
                                 HistoricCorporateEvent historicCorporateEvent) {

        final long occurredAt = historicCorporateEvent.getOccurredAt().toInstant().toEpochMilli();
        // Icon data is built once per timestamp and reused on later repaints; only its x and y
        // positions are rewritten on each draw.
        addHistoricEventImageIconDataToMap(occurredAt, historicCorporateEvent, historicEventImageIconDataMap);
        final HistoricCorporateEventImageIconData currentHistoricEventImageIconData = historicEventImageIconDataMap.get(occurredAt);

        setImageIconPositions(occurredAt, currentHistoricEventImageIconData, converter, xCoordsInUseMap, g.getHeight());
        final int xPosHistoricEventImage = currentHistoricEventImageIconData.getImageIconX();
        final int yPosHistoricEventImage = currentHistoricEventImageIconData.getImageIconY();
        // The image is taken from EventIconsHolder for the event type.
        final Image icon = EventIconsHolder.getHistoricCorporateEventIcon(historicCorporateEvent.getEventType()).getImage();
        g.drawImage(icon, xPosHistoricEventImage, yPosHistoricEventImage);
    }

    private static void addHistoricEventImageIconDataToMap(long occurredAt,
                                                           HistoricCorporateEvent historicCorporateEvent,
                                                           Map<Long, HistoricCorporateEventImageIconData> historicEventImageMap) {
        if (historicEventImageMap == null) {
            historicEventImageMap = new HashMap<>();
        }
        // Only the first event at a given millisecond creates an entry, so a later event of the
        // same type at the same time reuses that data.
        if (historicEventImageMap.get(occurredAt) == null) {
            final HistoricCorporateEventImageIconData historicEventImageData = buildHistoricEventImageIconData(historicCorporateEvent);
            historicEventImageMap.put(occurredAt, historicEventImageData);
        }
    }

    @NotNull
    private static HistoricCorporateEventImageIconData buildHistoricEventImageIconData(HistoricCorporateEvent historicCorporateEvent) {
        return HistoricCorporateEventImageIconData.builder()
                .occuredAt(historicCorporateEvent.getOccurredAt())
                .value(historicCorporateEvent.getEventType().getValue(historicCorporateEvent))
                .eventType(historicCorporateEvent.getEventType())
                .icon(EventIconsHolder.getHistoricCorporateEventIcon(historicCorporateEvent.getEventType()))
                .build();
    }

    private static void setImageIconPositions(long eventOccurredAt,
                                              HistoricCorporateEventImageIconData eventImageIconData,
                                              TimeAxisConverter converter,
                                              Map<Long, Integer> xCoordsInUseMap,
                                              int canvasHeight) {

        final ImageIcon imageIcon = eventImageIconData.getIcon();
        //X position calculations
        final int xPosEventOccurredAt = Math.round(converter.convertTimeToPixels(eventOccurredAt));
        // The stored value is the pixel x of an icon already drawn at this timestamp in the
        // current pass.
        final int xInUse = xCoordsInUseMap.getOrDefault(eventOccurredAt, 0);
        // When that x matches, the icon is raised by one extra icon height. For example, with
        // 16x16 icons, a 300-pixel canvas and a time at pixel 120, the first icon gets x 112 and y
        // 284, and a second icon at the same timestamp gets y 268.
        final int yOffset = (xPosEventOccurredAt != xInUse) ? imageIcon.getIconHeight() : imageIcon.getIconHeight() * 2;
        xCoordsInUseMap.put(eventOccurredAt, xPosEventOccurredAt);
        //X and Y image offsets
        final int imageIconX = xPosEventOccurredAt - imageIcon.getIconWidth() / 2;
        final int imageIconY = canvasHeight - yOffset;

        eventImageIconData.setImageIconX(imageIconX);
        eventImageIconData.setImageIconY(imageIconY);
    }

    /**
     * Returns true when either flag is true. Callers pass negated update flags to ask whether
     * either event still needs loading.
     */
    private static boolean fetchHistoricData(Boolean fetchFirstEvent, Boolean fetchSecondEvent) {
        return fetchFirstEvent || fetchSecondEvent;
    }

    private HistoricCorporateEventsUtil() {
    }
}
