/*
 * Stroke that outlines lines as filled rectangle bands of the given thickness, centered on each
 * line's y coordinate. A shape with zero-height bounds becomes one band over its full width. Any
 * other Line2D becomes two bands, each half the bounds width: one starts at the first endpoint,
 * and the other ends at the second.
 */
package com.fenvetro.dxchartpro.swing.tools;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Line2D;

public class PiecewiseStroke implements Stroke {

    private final int thickness;

    public PiecewiseStroke(int thickness) {
        this.thickness = thickness;
    }

    @Override
    public Shape createStrokedShape(Shape s) {
        // Integer halving: a thickness of 3 gives 1, so the band runs from y-1 with height 3.
        int halfThickness = thickness / 2;
        Rectangle bounds = s.getBounds();
        int length = (int) bounds.getWidth();
        if (Double.compare(bounds.getHeight(), 0) == 0) {
            return new Rectangle((int) bounds.getX(), (int) (bounds.getY() - halfThickness), length, thickness);
        } else if (s instanceof Line2D) {
            Line2D line = (Line2D) s;
            int x1 = (int) line.getX1();
            int y1 = (int) line.getY1();
            int x2 = (int) line.getX2();
            int y2 = (int) line.getY2();
            int halfLength = length / 2;

            Area area = new Area(new Rectangle(x1, y1 - halfThickness, halfLength, thickness));
            // For (0,0) to (10,4), the bounds width is 10 and each piece is 5 wide. The pieces are
            // (0, -h, 5, t) and (5, 4-h, 5, t), which gives a stepped line.
            Area area1 = new Area(new Rectangle(x2 - halfLength, y2 - halfThickness, halfLength, thickness));
            area.add(area1);
            return area;
        }
        // Shapes that are neither flat nor a Line2D are returned unchanged, not stroked.
        return s;
    }

}
