/*
 * Base for drawings with three points. setPoint runs the inherited update and then copies time and
 * price into the model point chosen by index 0, 1 or 2. getDescription returns the short message,
 * or in full mode the message filled with the three points' formatted times. compareTo orders
 * painters by first, then second, then third point.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.base.BaseThreePointsLineModel;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseThreePointsDrawingPainter<M extends BaseThreePointsLineModel, T extends BaseThreePointsDrawingPainter<M, T>> extends CommonDrawingPainter<M, T> {
    protected BaseThreePointsDrawingPainter(M model, int pointsCount) {
        super(model, pointsCount);
    }

    @Override
    public void setPoint(int pointIndex, long time, double price) {
        super.setPoint(pointIndex, time, price);
        // Any index outside 0..2 throws, after super.setPoint has already run.
        switch (pointIndex) {
            case 0:
                DrawingPoint firstPoint = model.getFirstPoint();
                firstPoint.setPrice(price);
                firstPoint.setTime(time);
                break;
            case 1:
                DrawingPoint secondPoint = model.getSecondPoint();
                secondPoint.setPrice(price);
                secondPoint.setTime(time);
                break;
            case 2:
                DrawingPoint thirdPoint = model.getThirdPoint();
                thirdPoint.setPrice(price);
                thirdPoint.setTime(time);
                break;
            default:
                throw new IllegalStateException("Unexpected point index: " + pointIndex);
        }
    }

    protected String getDescription(Enum<?> shortKey, Enum<?> fullKey, boolean fullMode, String locale) {
        if (!fullMode) {
            return L10N.getMessage(shortKey);
        }
        // The locale argument is passed as the date pattern, and a new formatter is built on every
        // call.
        Format formatter = new SimpleDateFormat(locale);
        String startTime = formatter.format(new Date(model.getFirstPoint().getTime()));
        String endTime = formatter.format(new Date(model.getSecondPoint().getTime()));
        String surfaceTime = formatter.format(new Date(model.getThirdPoint().getTime()));

        // Times are passed in point order: first, second, third.
        return L10N.getMessage(fullKey, startTime, endTime, surfaceTime);
    }

    @Override
    public int compareTo(T painter) {
        // Lexicographic over the three points, moving on only while the earlier ones compare
        // equal.
        int compare = POINT_COMPARATOR.compare(model.getFirstPoint(), painter.getModel().getFirstPoint());
        if (compare == 0) {
            compare = POINT_COMPARATOR.compare(model.getSecondPoint(), painter.getModel().getSecondPoint());
            return compare == 0 ?
                    POINT_COMPARATOR.compare(model.getThirdPoint(), painter.getModel().getThirdPoint()) : compare;
        }
        return compare;
    }
}
