/*
 * Base for two-point drawings. setPoint runs the inherited update and then copies time and price
 * into the first or second model point. The optional rule keeps the second point's time distinct
 * from the first's. getDescription builds short or full messages from the points' formatted times,
 * and compareTo orders painters by first point, then second.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseTwoPointsDrawingPainter<M extends BaseTwoPointsLineModel, T extends BaseTwoPointsDrawingPainter<M, T>> extends CommonDrawingPainter<M, T> {
    /**
     * When false, the second point's time is kept off the first point's time at the moment the
     * second point is set.
     */
    private final boolean equalTimeAllowed;

    protected BaseTwoPointsDrawingPainter(M model, int pointsCount) {
        this(model, pointsCount, true);
    }

    protected BaseTwoPointsDrawingPainter(M model, int pointsCount, boolean equalTimeAllowed) {
        super(model, pointsCount);
        this.equalTimeAllowed = equalTimeAllowed;
    }

    @Override
    public void setPoint(int pointIndex, long time, double price) {
        super.setPoint(pointIndex, time, price);
        DrawingPoint firstPoint = model.getFirstPoint();
        switch (pointIndex) {
            case 0:
                firstPoint.setPrice(price);
                firstPoint.setTime(time);
                break;
            case 1:
                DrawingPoint secondPoint = model.getSecondPoint();
                secondPoint.setPrice(price);
                // Example: first time 1000, second set to 1000, stored as 1001. Setting the first
                // point later to the second's time is not adjusted.
                if (!equalTimeAllowed && firstPoint.getTime() == time) {
                    time ++;
                }
                secondPoint.setTime(time);
                break;
            default:
                throw new IllegalStateException("Unexpected point index: " + pointIndex);
        }
    }

    /**
     * The earlier time always comes first whatever the point order. Equal times use sameTimeKey
     * with a single argument.
     */
    protected String getDescription(Enum<?> shortKey, Enum<?> sameTimeKey, Enum<?> fullKey, boolean fullMode, String locale) {
        if (!fullMode) {
            return L10N.getMessage(shortKey);
        }
        long firstPointTime = model.getFirstPoint().getTime();
        long secondPointTime = model.getSecondPoint().getTime();
        // The locale argument serves as the date pattern for a new formatter each call.
        DateFormat formatter = (DateFormat) new SimpleDateFormat(locale);
        String sameTime = formatter.format(new Date(Math.min(firstPointTime, secondPointTime)));
        if (firstPointTime == secondPointTime) {
            return L10N.getMessage(sameTimeKey, sameTime);
        }
        String secondTime = formatter.format(new Date(Math.max(firstPointTime, secondPointTime)));
        return L10N.getMessage(fullKey, sameTime, secondTime);
    }

    /**
     * Unlike the three-key overload, times stay in point order and are not sorted.
     */
    protected String getDescription(Enum<?> shortKey, Enum<?> fullKey, boolean fullMode, String locale) {
        if (!fullMode) {
            return L10N.getMessage(shortKey);
        }
        DateFormat formatter = (DateFormat) new SimpleDateFormat(locale);
        String startTime = formatter.format(new Date(model.getFirstPoint().getTime()));
        String endTime = formatter.format(new Date(model.getSecondPoint().getTime()));

        return L10N.getMessage(fullKey, startTime, endTime);
    }

    @Override
    public int compareTo(T painter) {
        // Ties on the first point fall back to the second point.
        int compare = POINT_COMPARATOR.compare(model.getFirstPoint(), painter.getModel().getFirstPoint());
        return compare == 0 ?
                POINT_COMPARATOR.compare(model.getSecondPoint(), painter.model.getSecondPoint()) : compare;
    }
}
