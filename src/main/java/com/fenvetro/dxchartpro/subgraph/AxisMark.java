package com.fenvetro.dxchartpro.subgraph;

/**
 * Labelled mark of an axis at a pixel coordinate, of a type R.
 */
public class AxisMark<R> {
    private final R type;
    /**
     * Pixel position along the axis: the grid painters use it as x for time marks and y for price
     * marks.
     */
    private final int coordinate;
    private final String text;

    public AxisMark(R type, int coordinate, String text) {
        this.type = type;
        this.coordinate = coordinate;
        this.text = text;
    }

    public R getType() {
        return type;
    }

    public int getCoordinate() {
        return coordinate;
    }

    public String getText() {
        return text;
    }
}
