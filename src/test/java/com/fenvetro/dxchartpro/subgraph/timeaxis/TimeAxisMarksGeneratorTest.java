/*
 * Exercises time-axis mark generation against a fixed text measurer and UTC date patterns.
 * markTypes fills a chart model with evenly spaced synthetic candles and runs the generator over
 * the whole range. It checks that mark coordinates rise and that the crosshair label has the
 * expected format, then returns the kinds of marks chosen. The remaining tests cover time-period
 * and time-frame arithmetic under a frozen clock, the width estimate of minute marks, and the zone
 * each Formats instance uses for day names.
 */
package com.fenvetro.dxchartpro.subgraph.timeaxis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dxfeed.event.candle.Candle;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleType;
import com.fenvetro.dxchartpro.DateTimePatternProvider;
import com.fenvetro.dxchartpro.SystemTimeProvider;
import com.fenvetro.dxchartpro.api.chart.ChartSpecification;
import com.fenvetro.dxchartpro.core.ChartFontStyle;
import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.data.TimeFrame;
import com.fenvetro.dxchartpro.data.TimePeriod;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.AxisMark;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import org.junit.jupiter.api.Test;

class TimeAxisMarksGeneratorTest {
    /**
     * First candle time; every synthetic candle and the crosshair check count from here.
     */
    private static final long START = Instant.parse("2024-01-10T10:00:00Z").toEpochMilli();

    private static final StringDimensions DIMENSIONS = new StringDimensions() {
        public int getWidth(String text) { return 7 * text.length(); }
        public int getHeight(String text) { return 10; }
        public int getFontDescent() { return 2; }
        public int getSize() { return 12; }
        public StringDimensions derive(int adjustment, Set<ChartFontStyle> styles) { return this; }
    };

    private static final DateTimePatternProvider UTC_PATTERNS = new DateTimePatternProvider() {
        public String getDatePattern() { return "dd.MM.yyyy"; }
        public String getTimePattern() { return "HH:mm"; }
        public String getDateTimePattern() { return "dd.MM.yyyy HH:mm"; }
        public TimeZone getTimeZone() { return TimeZone.getTimeZone("UTC"); }
    };

    /**
     * Clock frozen at the given instant in UTC, so start times computed from "now" are exact.
     */
    private static SystemTimeProvider fixedTime(long millis) {
        return new SystemTimeProvider() {
            public long currentTimeMillis() { return millis; }
            public LocalTime timeNow() { return LocalTime.ofInstant(Instant.ofEpochMilli(millis), zoneId()); }
            public LocalDate dateNow() { return LocalDate.ofInstant(Instant.ofEpochMilli(millis), zoneId()); }
            public ZoneId zoneId() { return ZoneOffset.UTC; }
        };
    }

    private static List<TimeMarkType> markTypes(CandleType type, int count) {
        return markTypes(CandlePeriod.valueOf(1, type), count);
    }

    /**
     * Candles are spaced one period apart from START and all fit the 1200-pixel viewport, so the
     * generator picks marks for the full span; for example 180 one-minute candles span three
     * hours.
     */
    private static List<TimeMarkType> markTypes(CandlePeriod period, int count) {
        CandleSymbol symbol = CandleSymbol.valueOf("AAPL");
        ChartConfiguration configuration = new ChartConfiguration();
        configuration.setTimeFrame(new TimeFrame(period, new TimePeriod()));
        ChartData<Object> data = new ChartData<>(ChartSpecification.DEFAULT, configuration);
        List<Candle> candles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Candle candle = new Candle();
            candle.setEventSymbol(symbol);
            candle.setTime(START + i * period.getPeriodIntervalMillis());
            candle.setOpen(10);
            candle.setHigh(11);
            candle.setLow(9);
            candle.setClose(10);
            candles.add(candle);
        }
        data.addCandles(candles, symbol);
        data.setPixelWidth(1200);
        data.setViewport(0, count);
        ChartModel<ChartData<Object>, Object> model = new ChartModel<>(data, configuration, ChartSpecification.DEFAULT);
        // Uses the real system clock; the frozen clocks below serve only the period arithmetic.
        TimeAxisMarksGenerator generator = new TimeAxisMarksGenerator(() -> Locale.US, SystemTimeProvider.DEFAULT,
            DIMENSIONS, model, UTC_PATTERNS);
        AxisMark<TimeMarkType>[] marks = generator.generateAxisMarks(new TimeAxisConverter(model));
        // Marks must come out in strictly increasing pixel order; two equal coordinates fail as
        // well.
        for (int i = 1; i < marks.length; i++) {
            assertTrue(marks[i - 1].getCoordinate() < marks[i].getCoordinate());
        }
        assertEquals("10.01.2024 10:00", generator.formatForCrosshair(START));
        return Arrays.stream(marks).map(AxisMark::getType).toList();
    }

    @Test
    void marksHoursAndMinutesForMinuteCandlesAndMonthsForDayCandles() {
        // Three hours of minute candles must include whole-hour marks and only hour or minute
        // kinds.
        List<TimeMarkType> minuteMarks = markTypes(CandleType.MINUTE, 180);
        assertTrue(minuteMarks.contains(HourMarkType._1), minuteMarks.toString());
        assertTrue(minuteMarks.stream().allMatch(t -> t instanceof HourMarkType || t instanceof MinuteMarkType),
            minuteMarks.toString());

        List<TimeMarkType> dayMarks = markTypes(CandleType.DAY, 120);
        assertTrue(dayMarks.contains(MonthMarkType.FOR_DAY_AND_WEEK), dayMarks.toString());
        // Each mark step on day candles must be at least one day long.
        assertTrue(dayMarks.stream().allMatch(t -> t.getMillis() >= CandleType.DAY.getPeriodIntervalMillis()),
            dayMarks.toString());
    }

    @Test
    void twoDayCandlesWithinOneWeekGetTheFallbackMark() {
        // Two two-day candles yield exactly one mark, of the one-minute kind.
        assertEquals(List.of(MinuteMarkType._1), markTypes(CandlePeriod.valueOf(2, CandleType.DAY), 2));
    }

    @Test
    void timeFrameAndPeriodArithmetic() {
        SystemTimeProvider now = fixedTime(Instant.parse("2024-01-10T15:30:00Z").toEpochMilli());
        TimePeriod oneDay = new TimePeriod(1, "D", Calendar.HOUR_OF_DAY, Calendar.DATE);
        // From 15:30, one day back and truncated to midnight gives the start of the previous day.
        assertEquals(Instant.parse("2024-01-09T00:00:00Z").toEpochMilli(), oneDay.getFromTime(now));
        assertEquals(Instant.parse("2024-01-01T00:00:00Z").toEpochMilli(),
            new TimePeriod("YTD", Calendar.DAY_OF_YEAR, Calendar.YEAR).getFromTime(now));
        assertTrue(oneDay.compareTo(new TimePeriod(1, "Y", Calendar.HOUR_OF_DAY, Calendar.YEAR)) < 0);

        CandlePeriod oneMinute = CandlePeriod.valueOf(1, CandleType.MINUTE);
        assertEquals(TimeFrame.ValidationResult.OK, TimeFrame.validate(oneMinute, oneDay, now));
        // One year of one-minute bars, about 525,600 of them, gives TOO_MANY_BARS, while one day
        // of them passes.
        assertEquals(TimeFrame.ValidationResult.TOO_MANY_BARS,
            TimeFrame.validate(oneMinute, new TimePeriod(1, "Y", Calendar.HOUR_OF_DAY, Calendar.YEAR), now));
        assertEquals(TimeFrame.ValidationResult.NO_BARS,
            TimeFrame.validate(CandlePeriod.valueOf(1, CandleType.DAY), oneDay, now));
        assertTrue(new TimeFrame(CandlePeriod.valueOf(4, CandleType.HOUR), oneDay).isIntraday());
    }

    @Test
    void minuteMarkWidthMeasuresEveryBlockOfTheHour() {
        StringDimensions minutesAsWidth = new StringDimensions() {
            // Measures only the digits after the colon, so the widest minute label of the hour
            // decides the result.
            public int getWidth(String text) { return Integer.parseInt(text.substring(text.indexOf(':') + 1)); }
            public int getHeight(String text) { return 10; }
            public int getFontDescent() { return 2; }
            public int getSize() { return 12; }
            public StringDimensions derive(int adjustment, Set<ChartFontStyle> styles) { return this; }
        };
        Formats formats = new Formats(Locale.GERMANY, TimeZone.getDefault());
        // Five-minute marks run from :00 to :55, so the widest block measures 55 under this
        // measurer.
        assertEquals(55, MinuteMarkType._5.calculateMaximumWidth(minutesAsWidth, true, formats), 0);
    }

    @Test
    void formatsKeepTheirOwnZoneForDayNames() {
        long wednesdayEveningUtc = Instant.parse("2024-01-10T20:00:00Z").toEpochMilli();
        Formats tokyo = new Formats(Locale.US, TimeZone.getTimeZone("Asia/Tokyo"));
        // A second Formats in another zone is built first; the Tokyo instance must still use its
        // own zone.
        new Formats(Locale.US, TimeZone.getTimeZone("UTC"));
        // 20:00 UTC is 05:00 the next day at UTC+9, so the day name is Thursday, not Wednesday.
        assertEquals("Thu", tokyo.formatDay(wednesdayEveningUtc, true));
    }
}
