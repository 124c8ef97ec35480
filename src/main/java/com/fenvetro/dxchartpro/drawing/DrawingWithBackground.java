package com.fenvetro.dxchartpro.drawing;

/**
 * A drawing model that fills its area with a background.
 */
public interface DrawingWithBackground {
    HighlighterModel getBackground();

    /**
     * The setters in FibRaysModel and FibRetracementModel store the object and fire REPAINT.
     */
    void setBackground(HighlighterModel background);
}
