/*
 * Keeps the chart's historic dividend and earnings events in step with its symbol and time frame,
 * and paints them as icons along the bottom of the chart. The update method decides from the
 * symbol and the per-kind update flags whether to fetch. It then asks the model's API for events
 * from the time-frame start until now, and on the Swing thread stores the result and fires a
 * viewport change. setEarningAndDividendFlag clears both flags when the time frame changes, so the
 * next update call fetches again. The draw method walks the stored events, caching icon data per
 * event time and stacking icons that share a time.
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
import com.fenvetro.dxchartpro.event.ChartRuntimeEvent;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.CorporateEvent;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventImageIconData;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventModel;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import java.awt.Image;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class with static methods to help with historic corporate events.
 */
public class HistoricCorporateEventsUtil {
    private static final Logger log = LoggerFactory.getLogger(HistoricCorporateEventsUtil.class);
    
    /**
     * Fetches and updates historic corporate events data if needed.
     */
    public static void updateHistoricCorporateEventsData(ChartData<?> chartData,
                                                         TimeFrame modelTimeFrame,
                                                         Boolean isFetchDividends,
                                                         Boolean isFetchEarnings,
                                                         String forSymbol) {
        // All state read and written here lives in the configuration's symbol and the settings'
        // historic model, so each call sees what earlier calls left.
        ChartConfiguration chartConfiguration = chartData.getChartConfiguration();
        ChartSettings chartSettings = chartConfiguration.getChartSettings();
        HistoricCorporateEventModel historicEventsModel = chartSettings.getHistoricCorporateEventModel();
        
        // The compare ignores case, so a symbol differing only in case does not count as a change;
        // a configuration with no symbol yet counts as changed.
        boolean hasSymbolChanged = !forSymbol.equalsIgnoreCase(chartConfiguration.getSymbol());
        //symbol changed. update the symbol, clear data and set the update flags to the requested fetch values
        if (hasSymbolChanged && fetchHistoricData(isFetchEarnings, isFetchDividends)) {
            // Storing the new symbol here lets the completion step drop replies for a symbol the
            // chart has since left. The old events are cleared so the previous symbol's icons are
            // not drawn while the fetch runs.
            chartConfiguration.setSymbol(forSymbol);
            historicEventsModel.setHistoricCorporateEventsData(new ArrayList<>());
            historicEventsModel.getEarningsEvent().setUpdateCorporateEvent(isFetchEarnings);
            historicEventsModel.getDividendsEvent().setUpdateCorporateEvent(isFetchDividends);
        }

        CorporateEvent earningsEvent = historicEventsModel.getEarningsEvent();
        CorporateEvent dividendsEvent = historicEventsModel.getDividendsEvent();

        // A fetch runs when at least one kind is requested and either the symbol changed or either
        // update flag is false. For example, with the same symbol, earnings true and dividends
        // false after a time-frame change, the second test passes and a fetch runs. With both
        // flags true and no symbol change, nothing is fetched.
        if (fetchHistoricData(isFetchDividends, isFetchEarnings) &&
                (hasSymbolChanged || fetchHistoricData(!dividendsEvent.isUpdateCorporateEvent(),
                        !earningsEvent.isUpdateCorporateEvent()))) {
            // Both flags are set before the asynchronous fetch, so further calls for the same
            // symbol while it runs do not start another one.
            earningsEvent.setUpdateCorporateEvent(true);
            dividendsEvent.setUpdateCorporateEvent(true);
            ZonedDateTime endAt = ZonedDateTime.now();
            // The range starts where the time frame reaches back from the system clock and ends
            // now, both in the system zone.
            ZonedDateTime startAt = buildStartDateTime(modelTimeFrame);

            // Start of the duration logged on success.
            long elapsedTimeStart = System.currentTimeMillis();
            // Each kind is requested only when both its feature flag and the caller's argument are
            // true. The handler runs through SwingUtilities.invokeLater on the event dispatch
            // thread, and the thenAccept step runs as that stage completes there.
            historicEventsModel.getHistoricCorporateEventApi()
                    .fetchCorporateEvents(
                            forSymbol,
                            startAt,
                            endAt,
                            HistoricCorporateEventConstants.HISTORIC_CORPORATE_EVENTS_DIVIDENDS_FEATURE_ENABLE_FLAG
                                    && isFetchDividends,
                            HistoricCorporateEventConstants.HISTORIC_CORPORATE_EVENTS_EARNINGS_FEATURE_ENABLE_FLAG
                                    && isFetchEarnings)
                    .handleAsync((eventsData, ex) -> {
                        // Success needs no exception and a non-null list. A null list with no
                        // exception is logged as a credentials failure.
                        if (ex == null && eventsData != null) {
                            log.info("Historic corporate events fetched successfully. {} records were returned for {} milliseconds",
                                    eventsData.size(), System.currentTimeMillis() - elapsedTimeStart);
                            return eventsData;
                        } else {
                            if (ex != null) {
                                log.warn("Fetching Historic corporate events failed.", ex);
                            } else {
                                log.warn("Fetching Historic corporate events failed. No credentials.");
                            }
                            // Failure yields an empty list instead of an exceptional stage. The
                            // next step therefore still runs and replaces the stored events with
                            // nothing.
                            return Collections.<HistoricCorporateEvent>emptyList();
                        }
                    }, SwingUtilities::invokeLater)
                    .thenAccept(eventsData -> {
                        // Drops a reply for a symbol the chart no longer shows, comparing
                        // case-insensitively as above, so a slow reply cannot overwrite a newer
                        // symbol's events.
                        if (!forSymbol.equalsIgnoreCase(chartConfiguration.getSymbol())) {
                            return;
                        }
                        historicEventsModel.setHistoricCorporateEventsData(eventsData);
                        // Cached icon data belonged to the previous list, so both maps are cleared
                        // and rebuilt on the next draw.
                        historicEventsModel.getEarningsEvent().getHistoricEventImageIconDataMap().clear();
                        historicEventsModel.getDividendsEvent().getHistoricEventImageIconDataMap().clear();
                        // Notifies the chart model's listeners with a VIEWPORT_CHANGE at the
                        // current start index, so the new icons can be painted.
                        chartData.fireModelChanged(new ChartRuntimeEvent(ChartRuntimeEvent.Type.VIEWPORT_CHANGE, chartData.getStartIndex()));

                    });
        }
    }

    /**
     * Sets two flags that decide should data for the two types of events to be fetched or not to false, if the
     * modelTimeFrame's value is changed and at least one of the two events is showing.
     */
    public static void setEarningAndDividendFlag(TimeFrame currentTimeFrame,
                                                 TimeFrame modelTimeFrame,
                                                 ChartSettings chartSettings) {
        HistoricCorporateEventModel historicEventModel = chartSettings.getHistoricCorporateEventModel();
        // Only the time parts of the two frames are compared.
        boolean isTimeFrameChanged = modelTimeFrame.getTime().compareTo(currentTimeFrame.getTime()) != 0;
        // The flags are cleared only while earnings or dividends are shown; with both hidden, a
        // time-frame change leaves them as they are.
        if (isTimeFrameChanged && isHistoricCorporateEventActive(chartSettings)) {
            historicEventModel.getEarningsEvent().setUpdateCorporateEvent(false);
            historicEventModel.getDividendsEvent().setUpdateCorporateEvent(false);
        }
    }

    /**
     * Draws dividends and earnings events if needed.
     *
     * @param g the chart canvas on which data will be draw
     * @param converter the time axis converter
     * @param chartSettings the chart settings from where we retrieve the earning and dividends flags to determine
     * what icon to draw
     */
    public static void drawEarningsAndDividendsIcons(ChartCanvas g,
                                              TimeAxisConverter converter,
                                              ChartSettings chartSettings) {
        HistoricCorporateEventModel historicEventModel = chartSettings.getHistoricCorporateEventModel();
        List<HistoricCorporateEvent> historicCorporateEventsData = historicEventModel.getHistoricCorporateEventsData();
        // A new map on each draw, mapping an event time to the x of the last icon placed at that
        // time, used for stacking.
        Map<Long, Integer> xCoordsInUse = new HashMap<>();
        CorporateEvent dividendsEvent;
        CorporateEvent earningsEvent;
        // Each event matches at most one of the two kinds, and only a shown kind is drawn, so an
        // event is drawn at most once.
        for (HistoricCorporateEvent eventData : historicCorporateEventsData) {
            if (historicEventModel.getDividendsEvent().isShowEvent() && (eventData.getEventType() == EventType.DIVIDENDS)) {
                dividendsEvent = historicEventModel.getDividendsEvent();
                Map<Long, HistoricCorporateEventImageIconData> historicEventImageIconDataMap =
                        dividendsEvent.getHistoricEventImageIconDataMap();
                drawIcon(g, converter, xCoordsInUse, historicEventImageIconDataMap, eventData);
            }

            if (historicEventModel.getEarningsEvent().isShowEvent() && (eventData.getEventType() == EventType.EARNINGS)) {
                earningsEvent = historicEventModel.getEarningsEvent();
                Map<Long, HistoricCorporateEventImageIconData> historicEventImageIconDataMap =
                        earningsEvent.getHistoricEventImageIconDataMap();

                drawIcon(g, converter, xCoordsInUse, historicEventImageIconDataMap, eventData);
            }
        }
    }

    @NotNull
    private static ZonedDateTime buildStartDateTime(TimeFrame modelTimeFrame) {
        // The time frame gives its start in epoch milliseconds counted back from the system clock;
        // this is turned into a date-time in the system zone.
        long timeFromCurrentTime = modelTimeFrame.getTime().getFromTime(new SystemTimeProvider.DefaultSystemTimeProvider());
        Instant instant = Instant.ofEpochMilli(timeFromCurrentTime);
        return ZonedDateTime.ofInstant(instant, ZoneId.systemDefault());
    }

    private static boolean isHistoricCorporateEventActive(ChartSettings chartSettings) {
        HistoricCorporateEventModel historicEventModel = chartSettings.getHistoricCorporateEventModel();
        // True when either kind is shown, using the same OR helper as the fetch checks.
        return fetchHistoricData(historicEventModel.getEarningsEvent().isShowEvent(),
                historicEventModel.getDividendsEvent().isShowEvent());
    }

    private static void drawIcon(ChartCanvas g, TimeAxisConverter converter, Map<Long, Integer> xCoordsInUseMap, Map<Long, HistoricCorporateEventImageIconData> historicCorporateEventImageIconDataMap, HistoricCorporateEvent historicCorporateEvent) {
        // The event time in epoch milliseconds keys the icon-data cache.
        long eventOccurredAt = historicCorporateEvent.getOccurredAt().toInstant().toEpochMilli();

        // Icon data is built the first time this time is seen; later draws reuse it and only
        // update its position.
        addEventIconToMap(eventOccurredAt, historicCorporateEvent, historicCorporateEventImageIconDataMap);
        HistoricCorporateEventImageIconData historicCorporateEventsImageInfo = historicCorporateEventImageIconDataMap.get(eventOccurredAt);

        // The position is recomputed on every draw because it depends on the current converter and
        // canvas height.
        setImageIconPositions(eventOccurredAt, historicCorporateEventsImageInfo, converter, xCoordsInUseMap, g.getHeight());

        int x = historicCorporateEventsImageInfo.getImageIconX();
        int y = historicCorporateEventsImageInfo.getImageIconY();

        // The image is taken from the icon holder by event type, not from the cached data.
        Image earningsImage = EventIconsHolder.getHistoricCorporateEventIcon(historicCorporateEvent.getEventType()).getImage();
        g.drawImage(earningsImage, x, y);
    }

    private static void addEventIconToMap(long eventOccurredAt, HistoricCorporateEvent historicCorporateEvent, Map<Long, HistoricCorporateEventImageIconData> historicCorporateEventImageIconDataMap) {
        if (historicCorporateEventImageIconDataMap == null) {
            historicCorporateEventImageIconDataMap = new HashMap<>();
        }

        // Only the first event seen at a given time is cached in this kind's map; a later event of
        // the same kind at that time reuses the first one's data.
        if (historicCorporateEventImageIconDataMap.get(eventOccurredAt) == null) {
            HistoricCorporateEventImageIconData historicEventImageIconData = buildHistoricEventImageIconData(historicCorporateEvent);
            historicCorporateEventImageIconDataMap.put(eventOccurredAt, historicEventImageIconData);
        }
    }

    @NotNull
    private static HistoricCorporateEventImageIconData buildHistoricEventImageIconData(HistoricCorporateEvent historicCorporateEvent) {
        // Captures the event's time, its type-specific value, its type and its icon.
        return HistoricCorporateEventImageIconData.builder()
                .occuredAt(historicCorporateEvent.getOccurredAt())
                .value(historicCorporateEvent.getEventType().getValue(historicCorporateEvent))
                .eventType(historicCorporateEvent.getEventType())
                .icon(EventIconsHolder.getHistoricCorporateEventIcon(historicCorporateEvent.getEventType()))
                .build();
    }

    private static void setImageIconPositions(long eventOccurredAt, HistoricCorporateEventImageIconData historicCorporateEventsImageInfo, TimeAxisConverter converter, Map<Long, Integer> xCoordsInUseMap, int panelHeight) {

        // For non-intraday frames, the event's wall-clock time in the system zone is reread as the
        // same wall-clock time in UTC. For example, 00:00 in a UTC+2 zone becomes 00:00 UTC, two
        // hours later in epoch time, and that shifted time is also the stacking key.
        if (isDaily(converter)) {
            ZonedDateTime zdt = ZonedDateTime.ofInstant(Instant.ofEpochMilli(eventOccurredAt), TimeZone.getDefault().toZoneId());
            zdt = zdt.withZoneSameLocal(ZoneId.of("UTC"));
            eventOccurredAt = zdt.toInstant().toEpochMilli();
        }

        ImageIcon imageIcon = historicCorporateEventsImageInfo.getIcon();
        // Pixel x of the event time, rounded to the nearest whole pixel.
        int xPosEventOccurredAt = (int) Math.round(converter.convertTimeToPixelsAsDouble(eventOccurredAt));
        //two icons may have the same occurredAt date. Since we use the x coordinate to place the
        //icon they would overlap, so the y value of the later one is shifted up
        int xInUse = xCoordsInUseMap.getOrDefault(eventOccurredAt, 0);
        // An icon sits one icon height above the bottom, or two heights if the last icon at this
        // time had the same x. For example, with icon height 16 and canvas height 400, the first
        // icon gets y 384 and a second at the same time and x gets 368. A third also gets 368,
        // since only the last x is kept.
        int yOffset = xPosEventOccurredAt != xInUse ?
                imageIcon.getIconHeight() :
                imageIcon.getIconHeight() * 2;
        // Records this icon's x for the next event with the same time in this draw.
        xCoordsInUseMap.put(eventOccurredAt, xPosEventOccurredAt);

        // Centres the icon on the event's x using integer halving; for example, width 15 shifts
        // the icon left by 7.
        int imageIconX = xPosEventOccurredAt - imageIcon.getIconWidth() / 2;
        int imageIconY = panelHeight - yOffset;

        historicCorporateEventsImageInfo.setImageIconX(imageIconX);
        historicCorporateEventsImageInfo.setImageIconY(imageIconY);
    }

    private static boolean isDaily(TimeAxisConverter converter) {
        // Any non-intraday time frame counts as daily here; it is read from the converter's chart
        // data.
        return !converter.getData().getChartConfiguration().getTimeFrame().isIntraday();
    }

    private static boolean fetchHistoricData(Boolean fetchFirstEvent, Boolean fetchSecondEvent) {
        // A plain OR of the two flags after unboxing.
        return fetchFirstEvent || fetchSecondEvent;
    }

    //to avoid instantiation
    private HistoricCorporateEventsUtil() {}

}
