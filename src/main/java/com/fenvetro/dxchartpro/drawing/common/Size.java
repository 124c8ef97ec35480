package com.fenvetro.dxchartpro.drawing.common;

/**
 * Widths in pixels of the controls of drawing settings.
 */
public enum Size {
    S(50),
    M(80),
    L(120),
    BACKGROUND_SLIDER(100);

    private final int width;

    Size(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
