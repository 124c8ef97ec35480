package com.fenvetro.dxchartpro.base;

/**
 * Text of a note at its anchor point, in pixels.
 */
public class TextNote {
    private final int x;
    private final int y;
    /**
     * Stored as given; the constructor does not check it for null.
     */
    private final String text;

    public TextNote(int x, int y, String text) {
        this.x = x;
        this.y = y;
        this.text = text;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getText() {
        return text;
    }
}
