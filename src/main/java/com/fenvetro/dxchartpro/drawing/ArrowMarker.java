package com.fenvetro.dxchartpro.drawing;

/**
 * Marker of a text note: none, or a triangle with its tip at the note point, pointing up (the
 * text below it) or down (the text above it).
 */
public enum ArrowMarker {
    NONE(0),
    UP(1),
    DOWN(-1);

    /**
     * 1 when the marker's base lies below the tip, -1 when above, 0 for no marker.
     */
    private final int direction;

    ArrowMarker(int direction) {
        this.direction = direction;
    }

    /**
     * X coordinates of the triangle with its tip at x, as wide as twice the size.
     */
    public int[] calculateXCoordinates(long textWidth, int x, int size) {
        return direction == 0 ? new int[0] : new int[]{x, x - size, x + size};
    }

    public int[] calculateYCoordinates(long textHeight, int y, int size) {
        // Screen y grows downward, so with y 100 and size 5, UP gives 100, 105, 105 and DOWN gives
        // 100, 95, 95.
        return direction == 0 ? new int[0] : new int[]{y, y + direction * size, y + direction * size};
    }

    /**
     * Left edge of the text shown as an icon: centered on the point under a marker, else at it.
     */
    public int applyShowAsIconOffsetX(long innerTextWidth, long outerTextWidth, int x) {
        // With x 100 and an outer width of 40, the text starts at 80.
        return direction == 0 ? x : (int) (x - outerTextWidth / 2);
    }

    /**
     * Vertical center of the text shown as an icon: past the marker's base.
     */
    public int applyShowAsIconOffsetY(long innerTextHeight, long outerTextHeight, int y) {
        // With y 100 and an outer height of 20, UP gives 115 and DOWN gives 85.
        return direction == 0 ? y : (int) (y + direction * (MARKER_SIZE + outerTextHeight / 2));
    }

    /**
     * Top-left corner of the area taken by the note, moved like the text.
     */
    public int applyArrowOffsetX(boolean showAsIcon, int x, long innerTextWidth, long outerTextWidth) {
        return showAsIcon && direction != 0 ? (int) (x - outerTextWidth / 2) : x;
    }

    public int applyArrowOffsetY(boolean showAsIcon, int y, long innerTextHeight, long outerTextHeight) {
        if (!showAsIcon || direction == 0) {
            return y;
        }
        // the text moved from the point's height to beyond the marker
        return direction > 0 ? (int) (y + outerTextHeight / 2) : (int) (y - outerTextHeight / 2 - MARKER_SIZE);
    }

    public long applyArrowOffsetWidth(long width) {
        return width;
    }

    public long applyArrowOffsetHeight(long height) {
        // Only the height grows by MARKER_SIZE; the width is returned unchanged.
        return direction == 0 ? height : height + MARKER_SIZE;
    }

    /**
     * The offsets and the height use this constant, not the size argument of the coordinate
     * methods.
     */
    private static final int MARKER_SIZE = 5;
}
