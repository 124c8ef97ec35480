/*
 * Holds an on/off flag, an alpha and an optional color for a filled highlight. The setters notify
 * listeners with DrawingEvent.REPAINT. The alpha is written into the color's alpha channel at
 * construction, in setAlpha and in clone; setColor stores its argument as given.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

@Originator
public class HighlighterModel extends SimpleModel<DrawingEvent> implements Colorable, HighlightModel {
    @OriginatorState(group = "STYLE")
    private boolean enabled;

    @OriginatorState(group = "STYLE")
    private int alpha;

    @OriginatorState(group = "STYLE")
    private ChartColor color;

    public HighlighterModel(boolean enabled, int alpha) {
        this(enabled, alpha, null);
    }

    /**
     * Defaults alpha to 100 and leaves the color null.
     */
    public HighlighterModel(boolean enabled) {
        this(enabled, 100, null);
    }

    /**
     * The given color object is not kept. A new ChartColor is built from its red, green and blue,
     * with the alpha argument in place of its own alpha. For example, color (10,20,30,255) with
     * alpha 50 becomes (10,20,30,50). A null color leaves the field null.
     */
    public HighlighterModel(boolean enabled, int alpha, ChartColor color) {
        this.enabled = enabled;
        this.alpha = alpha;
        this.color = null;

        if (color != null) {
            this.color = ChartColor.valueOf(color.getRed(), color.getGreen(), color.getBlue(), alpha);
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    /**
     * Changes the color in place, so any other holder of the same ChartColor instance also sees
     * the new alpha.
     */
    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (color != null) {
            color.setA(alpha);
        }
        fireModelChanged(DrawingEvent.REPAINT);
    }

    @Override
    public void fireModelChanged() {
        fireModelChanged(DrawingEvent.CHANGED);
    }

    /**
     * The color is rebuilt rather than shared, so setAlpha on the clone cannot alter this model's
     * color. The setters also fire REPAINT on the clone.
     */
    @Override
    public HighlighterModel clone() throws CloneNotSupportedException {
        HighlighterModel result = (HighlighterModel) super.clone();
        result.setEnabled(enabled);
        result.setAlpha(alpha);
        result.setColor(color == null ? null
                : ChartColor.valueOf(color.getRed(), color.getGreen(), color.getBlue(), alpha));
        return result;
    }

    @Override
    public ChartColor getColor() {
        return color;
    }

    @Override
    public void setColor(ChartColor color) {
        this.color = color;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * Compares all three fields, and two null colors count as equal. hashCode uses the same
     * fields, so equal models hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HighlighterModel)) return false;

        HighlighterModel that = (HighlighterModel) o;

        if (enabled != that.enabled) return false;
        if (alpha != that.alpha) return false;
        return color == null ? that.color == null : color.equals(that.color);

    }

    @Override
    public int hashCode() {
        int result = (enabled ? 1 : 0);
        result = 31 * result + alpha;
        result = 31 * result + (color != null ? color.hashCode() : 0);
        return result;
    }
}
