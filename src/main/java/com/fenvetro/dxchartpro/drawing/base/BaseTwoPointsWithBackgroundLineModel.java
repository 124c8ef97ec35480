/*
 * Adds a HighlighterModel background to the two-point line model and exposes it through the
 * DrawingWithBackground getter and setter; setting a background fires a REPAINT event.
 */
package com.fenvetro.dxchartpro.drawing.base;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.DrawingWithBackground;
import com.fenvetro.dxchartpro.drawing.HighlighterModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;

import lombok.EqualsAndHashCode;

@Originator
@EqualsAndHashCode(callSuper = true)
public abstract class BaseTwoPointsWithBackgroundLineModel extends BaseTwoPointsLineModel implements DrawingWithBackground {

    @OriginatorState(group = "STYLE")
    private HighlighterModel background = new HighlighterModel(true);

    protected BaseTwoPointsWithBackgroundLineModel() {
        // The implicit superclass constructor has already run init(), so this runs it again and
        // replaces the points created there with new defaults.
        init();
    }

    public BaseTwoPointsWithBackgroundLineModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public void setBackground(HighlighterModel background) {
        this.background = background;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public HighlighterModel getBackground() {
        return background;
    }
}
