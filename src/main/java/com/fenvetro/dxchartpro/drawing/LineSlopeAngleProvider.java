/*
 * Supplies a drawing's line slope angle, plus a right angle in radians.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.DrawingInfo;

public interface LineSlopeAngleProvider {
    double RIGHT_ANGLE_IN_RADIANS = 1.5708;

    double getLineSlopeAngle(DrawingInfo drawingInfo);
}
