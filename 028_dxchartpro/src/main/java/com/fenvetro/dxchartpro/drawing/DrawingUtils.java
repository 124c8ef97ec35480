/*
 * Static tests on inclusive time ranges: whether two ranges overlap, whether a point lies in one,
 * and whether a range meets the span of three drawing anchors, found from their minimum and
 * maximum times.
 */
package com.fenvetro.dxchartpro.drawing;

public class DrawingUtils {

    public static boolean timeIntervalsIntersect(long timeStart1, long timeEnd1, long timeStart2, long timeEnd2) {
        // True if either end of range one lies inside range two, or range one strictly covers it;
        // for example, 5..20 against 10..15 matches only the last clause.
        return timeStart1 >= timeStart2 && timeStart1 <= timeEnd2 ||
                timeEnd1 >= timeStart2 && timeEnd1 <= timeEnd2 ||
                timeStart1 < timeStart2 && timeEnd1 > timeEnd2;
    }

    public static boolean timeIntervalsIntersect(long timeStart, long timeEnd, DrawingPoint firstPoint, DrawingPoint secondPoint, DrawingPoint thirdPoint) {
        long drawingTimeStart = Math.min(firstPoint.getTime(), Math.min(secondPoint.getTime(), thirdPoint.getTime()));
        long drawingTimeEnd = Math.max(firstPoint.getTime(), Math.max(secondPoint.getTime(), thirdPoint.getTime()));
        return timeIntervalsIntersect(timeStart, timeEnd, drawingTimeStart, drawingTimeEnd);
    }

    public static boolean timePointInInterval(long timeStart, long timeEnd, long time) {
        return time >= timeStart && time <= timeEnd;
    }
    private DrawingUtils() {
    }
}
