/*
 * Abstract base for two-point channel drawings that adds a height and a highlight to the inherited
 * line model. Both setters notify listeners with a REPAINT event. The highlight doubles as the
 * DrawingWithBackground background, so background writes go through setHighlight.
 */
package com.fenvetro.dxchartpro.drawing.base;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.impl.BaseChannelType;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.drawing.DrawingWithBackground;
import com.fenvetro.dxchartpro.drawing.HighlighterModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode(callSuper = true)
@Originator
public abstract class BaseChannelModel extends BaseTwoPointsLineModel implements DrawingWithBackground {

    /**
     * Set once by the subclass constructor and only read afterwards.
     */
    private final BaseChannelType baseChannelType;

    /**
     * Starts as NaN, and cleanupDefaults puts NaN back while leaving the highlight as it is.
     */
    @OriginatorState(group = "COORDINATES")
    private double height = Double.NaN;

    @OriginatorState(group = "STYLE")
    private HighlighterModel highlight = new HighlighterModel(true, 100);

    protected BaseChannelModel(BaseChannelType baseChannelType) {
        this.baseChannelType = baseChannelType;
    }

    protected BaseChannelModel(ChartSettings chartSettings, BaseChannelType baseChannelType) {
        super(chartSettings);
        this.baseChannelType = baseChannelType;
    }


    public void setHeight(double height) {
        this.height = height;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setHighlight(HighlighterModel highlight) {
        this.highlight = highlight;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * The channel's highlight is its background.
     */
    @Override
    public HighlighterModel getBackground() {
        return highlight;
    }

    /**
     * Delegates, so a background change fires the same REPAINT event as setHighlight.
     */
    @Override
    public void setBackground(HighlighterModel background) {
        setHighlight(background);
    }

    @Override
    public void cleanupDefaults() {
        super.cleanupDefaults();
        height = Double.NaN;
    }
}
