/*
 * Computes pitchfork geometry from three anchor points, with the shape chosen by pitchfork type.
 * Each case passes the anchors to the parameters object along with a start point and a centre
 * point. It also passes the vector from the start to the centre, and the offset from the centre
 * back to point 2. The three variants differ only in the start point they choose.
 */
package com.fenvetro.dxchartpro.utils;

import com.fenvetro.dxchartpro.base.PitchforkParameters;
import com.fenvetro.dxchartpro.drawing.impl.PitchforkType;

public final class PitchforkUtils {
    private PitchforkUtils() {
    }

    public static PitchforkParameters getPitchforkParameters(PitchforkType type,
                                                             double x1, double y1,
                                                             double x2, double y2,
                                                             double x3, double y3){
        PitchforkParameters pitchforkParameters;
        switch (type) {
            // Starts at the midpoint of points 1 and 2. For (0,0), (10,10), (20,0), the start is
            // (5,5), the centre is (15,5), and the vector is (10,0).
            case MODIFIED_SCHIFF:
                double xMTS = (x1 + x2) / 2, yMTS = (y1 + y2) / 2;
                double xMCS = (x2 + x3) / 2, yMCS = (y2 + y3) / 2;
                pitchforkParameters = new PitchforkParameters(x1, y1, x2, y2, x3, y3,
                        xMTS, yMTS, xMCS, yMCS,
                        xMCS - xMTS, yMCS - yMTS, x2 - xMCS, y2 - yMCS);
                break;
            // Keeps x1 but moves y halfway between y1 and y2.
            case SCHIFF:
                double xTS = x1, yTS = (y1+y2) / 2;
                double xCS = (x2+x3) / 2, yCS = (y2+y3) / 2;
                pitchforkParameters = new PitchforkParameters(x1, y1, x2, y2, x3, y3,
                        xTS, yTS, xCS, yCS,
                        xCS - xTS, yCS - yTS, x2 - xCS, y2 - yCS);
                break;
            // Any other type starts at point 1. For (0,0), (10,10), (10,-10), the centre is
            // (10,0), the vector is (10,0), and the offset is (0,10).
            default:
                double xC = (x2+x3) / 2, yC = (y2+y3) / 2;
                pitchforkParameters = new PitchforkParameters(x1, y1, x2, y2, x3, y3,
                        x1, y1, xC, yC,
                        xC - x1, yC - y1, x2 - xC, y2 - yC);
                break;
        }

        return pitchforkParameters;
    }
}
