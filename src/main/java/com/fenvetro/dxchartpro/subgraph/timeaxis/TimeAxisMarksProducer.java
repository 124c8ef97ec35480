/*
 * Places time-axis labels over the candle list: for each mark type, in the order the caller gives,
 * processCandidates bisects the bar index range to find bars where that type's calendar unit
 * changes. addMark then keeps a candidate only if its padded span overlaps no mark already placed,
 * so marks from earlier types win over later ones. Accepted marks build up in marks, and
 * usedIndexes records bars that lost a conflict so later types do not propose them again. init
 * must run before processCandidates, and a single minute mark at bar 0 is tried when fewer than
 * two marks result.
 */
package com.fenvetro.dxchartpro.subgraph.timeaxis;

import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.AxisMark;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TimeAxisMarksProducer {

    private static final Logger log = LoggerFactory.getLogger(TimeAxisMarksProducer.class);

    /**
     * Keyed by center minus half the type's maximum width, so iteration follows that value in
     * ascending order; cleared at the start of every pass.
     */
    private final SortedMap<Double, TimeMark> marks = new TreeMap<>();
    /**
     * Bar indexes whose candidate was rejected for overlap; processCandidate skips these as mark
     * positions for the rest of the pass.
     */
    private final Collection<Integer> usedIndexes = new HashSet<>();
    private final Formats formats;
    /**
     * One access-ordered cache per zone, mapping epoch millis to ZonedDateTime; unlike marks it is
     * not cleared between passes.
     */
    private final HashMap<ZoneId, HashMap<Long, ZonedDateTime>> dateTimeCache = new HashMap<>();

    private ValueList<ChartCandle> candles;
    private TimeAxisConverter converter;

    TimeAxisMarksProducer(Formats formats) {
        this.formats = formats;
    }

    /**
     * Both fields are used without null checks by processCandidates, so this has to be called
     * first.
     */
    public void init(ValueList<ChartCandle> candles, TimeAxisConverter converter) {
        this.candles = candles;
        this.converter = converter;
    }

    public void processCandidates(
            Iterable<TimeMarkType> candidates, boolean lessThanWeek, Map<TimeMarkType, Double> maxWidth) {
        // With zero or one candle, to is -1 or 0 and processCandidate returns at once, leaving
        // only the minute-mark fallback.
        int to = candles.getCount() - 1;
        marks.clear();
        usedIndexes.clear();
        for (TimeMarkType candidate : candidates) {
            Collection<TimeMarkCandidate> candidateMarks = new ArrayList<>();
            // Each type collects its own candidates before any are placed, so candidates of one
            // type are checked against marks of earlier types and against those of the same type
            // already accepted.
            processCandidate(candidate, 0, to, lessThanWeek, candidateMarks);
            calculateMarks(candidate, candidateMarks, maxWidth);
        }
        calculateMinuteMarkIfNeeded(lessThanWeek, maxWidth);
    }

    private void calculateMinuteMarkIfNeeded(boolean lessThanWeek, Map<TimeMarkType, Double> maxWidth) {
        if (getMarks().size() < 2) {
            ChartCandle firstCandle = candles.getElement(0);
            if (firstCandle == null) {
                return;
            }
            TimeMarkCandidate timeMarkCandidate = createTimeMarkCandidate(MinuteMarkType._1, firstCandle.getTime(), lessThanWeek, 0);
            calculateMarks(MinuteMarkType._1, Collections.singletonList(timeMarkCandidate), maxWidth);
        }
    }

    private TimeMarkCandidate createTimeMarkCandidate(TimeMarkType timeMarkType, long fromTime, boolean lessThanWeek, int barIndex) {
        double center = converter.convertBarStartToPixels(barIndex);
        // Text is formatted lazily; only candidates accepted in addMark ever call getText, so
        // rejected ones are never formatted.
        return new TimeMarkCandidate(() -> timeMarkType.formatTime(fromTime, lessThanWeek, formats), center, barIndex);
    }

    private void calculateMarks(TimeMarkType candidate, Iterable<TimeMarkCandidate> candidateMarks, Map<TimeMarkType, Double> maxWidths) {
        // Auto-unboxing throws NullPointerException if maxWidths has no entry for this type.
        double maxWidth = maxWidths.get(candidate);

        for (TimeMarkCandidate candidateMark : candidateMarks) {
            addMark(candidate, maxWidth, candidateMark);
        }
    }

    private void addMark(TimeMarkType candidate, double maxWidth, TimeMarkCandidate candidateMark) {
        double center = candidateMark.getCenter();
        try {
            for (TimeMark mark : marks.values()) {
                // Overlap test between the existing mark's bounds and center plus or minus
                // maxWidth. Example: existing mark at 100 with width 40 spans 60 to 140; a
                // candidate at 170 tests 130 to 210 and conflicts, while one at 190 tests 150 to
                // 230 and is accepted, because 140 is less than 150.
                if (mark.getLeftBound() <= center + maxWidth && mark.getRightBound() >= center - maxWidth) {
                    //mark conflict
                    usedIndexes.add(candidateMark.getBarIndex());
                    return;
                }
            }
            TimeMark mark = new TimeMark(candidate, (int) center, candidateMark.getText(), center - maxWidth, center + maxWidth);
            // For the accepted example at 190 with width 40, the key is 170.
            marks.put(center - maxWidth / 2, mark);
        } catch (ConcurrentModificationException cme) {
            log.trace("Cannot add mark", cme);
        }
    }

    /**
     * <p>Method creates time marks inside of specified interval {@code firstIdx, lastIdx} using binary approach.</p>
     * <p>Function processes splitting and calculates time marks using new calculated split point as right bound.
     * If {@code firstIdx} and {@code lastIdx} differ by 1(length of interval equals 1), then check if required type of time marks
     * can be created inside {@code firstIdx, lastIdx}. </p>
     * <p>Marks saved to {@code result} collection.</p>
     *
     * @param type              mark type
     * @param firstIdx          left bound of interval
     * @param lastIdx           right bound of interval
     * @param lessThanWeek      flag passed on to the mark formatting
     * @param result            collection to save prepared marks
     */
    private void processCandidate(TimeMarkType type, int firstIdx, int lastIdx, boolean lessThanWeek,
        Collection<TimeMarkCandidate> result) {
        // An empty or one-point interval has no adjacent pair to compare.
        if (firstIdx >= lastIdx) {
            return;
        }

        try {
            ChartCandle fromElement = candles.getElement(firstIdx);
            if (fromElement == null) {
                return;
            }
            long fromTime = fromElement.getTime();

            ChartCandle toElement = candles.getElement(lastIdx);
            if (toElement == null) {
                return;
            }
            long toTime = toElement.getTime();

            ZoneId zoneId =type.getCalendar().getTimeZone().toZoneId();
            ZonedDateTime currentDT = getZoneDateTime(fromTime, zoneId);
            ZonedDateTime nextDT = getZoneDateTime(toTime, zoneId);

            // When the two ends fall in the same unit, the whole interval is dropped, so a change
            // inside it that returns to the same unit by the right end is not found.
            boolean isDifferent = !type.isSame(currentDT, nextDT);
            if (!isDifferent) {
                return;
            }

            // Adjacent bars in different units: the mark goes on the later bar with that bar's
            // time. For example, bars 4 and 5 on different days give a candidate at bar 5.
            if (firstIdx == lastIdx - 1) { //can not average
                if (usedIndexes.contains(lastIdx)) {
                    return;
                }
                result.add(createTimeMarkCandidate(type, toTime, lessThanWeek, lastIdx));
                return;
            }
            // For 0 and 10 the center is 5; both halves share bar 5, and a change between 4 and 5
            // is found only in the left half. The right half runs first, so candidates are
            // collected right to left, and within a type the rightmost candidate wins a conflict.
            int center = (firstIdx + lastIdx) / 2;
            processCandidate(type, center, lastIdx, lessThanWeek, result);
            processCandidate(type, firstIdx, center, lessThanWeek, result);
        } catch (NullPointerException npe) {
            log.trace("Cannot process mark ", npe);
        }
    }

    /**
     * On a cache miss the epoch millis are converted in the given zone and stored for later calls.
     */
    private ZonedDateTime getZoneDateTime(long timestamp, ZoneId zoneId) {
        HashMap<Long, ZonedDateTime> zonedDateTimeCache =
            dateTimeCache.computeIfAbsent(zoneId, TimeAxisMarksProducer::createDateTimeCache);
        ZonedDateTime dateTime = zonedDateTimeCache.get(timestamp);
        if (dateTime == null) {
            dateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(timestamp), zoneId);
            zonedDateTimeCache.put(timestamp, dateTime);
        }
        return dateTime;
    }

    private static final int CACHE_SIZE = 1024;

    /**
     * The zone argument is ignored; it is there only to fit computeIfAbsent. The third constructor
     * argument true makes the map access-ordered, so once it holds more than 1024 entries the
     * least recently read one is evicted.
     */
    private static HashMap<Long, ZonedDateTime> createDateTimeCache(ZoneId unused) {
        return new LinkedHashMap<Long, ZonedDateTime>(CACHE_SIZE, 0.75F, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Long, ZonedDateTime> eldest) {
                return size() > CACHE_SIZE;
            }
        };
    }


    /**
     * Returns the live map rather than a copy; the next processCandidates clears and refills it.
     */
    public SortedMap<Double, TimeMark> getMarks() {
        return marks;
    }

    /**
     * Bounds are the center plus or minus the type's maximum width and are used only by the
     * overlap test in addMark.
     */
    private static class TimeMark extends AxisMark<TimeMarkType> {

        private final double leftBound;
        private final double rightBound;

        public TimeMark(TimeMarkType type, int coordinate, String text, double leftBound, double rightBound) {
            super(type, coordinate, text);
            this.leftBound = leftBound;
            this.rightBound = rightBound;
        }

        public double getLeftBound() {
            return leftBound;
        }

        public double getRightBound() {
            return rightBound;
        }
    }

    /**
     * Holds a candidate's pixel center and bar index, with its label deferred until getText.
     */
    private static class TimeMarkCandidate {
        private final Supplier<String> markSupplier;
        private final double center;
        private final int barIndex;
        private String text;

        public TimeMarkCandidate(Supplier<String> markSupplier, double center, int barIndex) {
            this.markSupplier = markSupplier;
            this.center = center;
            this.barIndex = barIndex;

        }

        /**
         * Formats once and reuses the result; a supplier that returns null would be called again
         * on each call.
         */
        public String getText() {
            if (text == null) {
                text = markSupplier.get();
            }

            return text;
        }

        public double getCenter() {
            return center;
        }

        public int getBarIndex() {
            return barIndex;
        }
    }
}
