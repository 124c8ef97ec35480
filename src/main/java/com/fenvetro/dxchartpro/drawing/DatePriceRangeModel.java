/*
 * Two-point drawing with a filled background and an optional border, whose enabled flag, line
 * style and colour are kept as STYLE state. The settings-aware constructor fills the background
 * with the settings colour, and the border colour falls back to that same colour until one is set
 * explicitly. Each setter fires a repaint event.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsWithBackgroundLineModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import lombok.EqualsAndHashCode;

import java.util.Objects;

@EqualsAndHashCode(callSuper = true)
@Originator
public class DatePriceRangeModel extends BaseTwoPointsWithBackgroundLineModel {

    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.DATE_PRICE_RANGE);

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    @OriginatorState(group = "STYLE")
    private boolean borderEnabled;
    @OriginatorState(group = "STYLE")
    private LineStyle borderStyle = new LineStyle();
    @OriginatorState(group = "STYLE")
    private ChartColor borderColor;

    public DatePriceRangeModel() {
    }

    /**
     * Only this constructor seeds the background colour; the no-argument one leaves the background
     * as the base model created it.
     */
    public DatePriceRangeModel(final ChartSettings chartSettings) {
        super(chartSettings);
        this.getBackground().setColor(this.getSettingsColor());
    }

    public void setBorderStyle(LineStyle lineStyle) {
        this.borderStyle = lineStyle;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setBorderEnabled(boolean borderEnabled) {
        this.borderEnabled = borderEnabled;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * Returns the explicit colour when there is one, otherwise the settings colour, so storing
     * null restores the default.
     */
    public final ChartColor getBorderColor() {
        return borderColor != null ? borderColor : this.getSettingsColor();
    }

    /**
     * Unlike the other setters, this one fires a repaint only when the value changes, compared
     * with Objects.equals so null is handled.
     */
    public void setBorderColor(ChartColor borderColor) {
        if (!Objects.equals(this.borderColor, borderColor)) {
            this.borderColor = borderColor;
            fireModelChanged(DrawingEvent.REPAINT);
        }
    }

    public boolean isBorderEnabled() {
        return borderEnabled;
    }

    public LineStyle getBorderStyle() {
        return borderStyle;
    }
}
