/*
 * Regression trend drawing that reuses the regression channel fit but always sizes the channel
 * from the largest point deviations above and below the line. It adds separate styling for the
 * upper and lower lines plus a Pearson's r toggle. The style and toggle setters notify listeners
 * with a REPAINT event so the drawing is redrawn, while the color setters do so only when the
 * color changes.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.impl.BaseChannelType;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.Objects;

@Originator
public class RegressionTrendModel extends RegressionChannelModel {

    public static final DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.REGRESSION_TREND);

    /**
     * Up and down styles start as fresh LineStyle objects, and the colors take the up-tick and
     * down-tick colors of the theme current at construction.
     */
    @OriginatorState(group = "STYLE")
    private LineStyle upLineStyle = new LineStyle();
    @OriginatorState(group = "STYLE")
    private ChartColor upLineColor = ThemeLoader.getCurrentTheme().getUpTickColor();
    @OriginatorState(group = "STYLE")
    private LineStyle downLineStyle = new LineStyle();
    @OriginatorState(group = "STYLE")
    private ChartColor downLineColor = ThemeLoader.getCurrentTheme().getDownTickColor();
    @OriginatorState(group = "STYLE")
    private boolean isShowPearson = true;

    public RegressionTrendModel() {
        super(BaseChannelType.REGRESSION_TREND);
    }

    /**
     * Unlike the no-argument constructor, which keeps the inherited default mode, this one
     * switches the mode to RAFF_CHANNELS_HILO.
     */
    public RegressionTrendModel(ChartSettings chartSettings) {
        super(chartSettings, BaseChannelType.REGRESSION_TREND);
        setMode(DrawingRegressionMode.RAFF_CHANNELS_HILO);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    /**
     * Stores the given style as is and fires REPAINT even when it equals the current one.
     */
    public void setUpLineStyle(LineStyle upLineStyle) {
        this.upLineStyle = upLineStyle;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    public void setDownLineStyle(LineStyle downLineStyle) {
        this.downLineStyle = downLineStyle;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * Objects.equals makes the comparison null-safe, and an unchanged color fires no event.
     */
    public void setUpLineColor(ChartColor upLineColor) {
        if (!Objects.equals(this.upLineColor, upLineColor)) {
            this.upLineColor = upLineColor;
            fireModelChanged(DrawingEvent.REPAINT);
        }
    }

    public void setDownLineColor(ChartColor downLineColor) {
        if (!Objects.equals(this.downLineColor, downLineColor)) {
            this.downLineColor = downLineColor;
            fireModelChanged(DrawingEvent.REPAINT);
        }
    }

    /**
     * Fires REPAINT unconditionally, also when the flag is unchanged.
     */
    public void setShowPearson(boolean showPearson) {
        isShowPearson = showPearson;
        fireModelChanged(DrawingEvent.REPAINT);
    }

    /**
     * Ignores the mode field and always stores the sentinel deviation, so getActualDeviation takes
     * maxHigh for positive multipliers and maxLow otherwise. Both widths are read after the
     * calculator's max and equidistributed pass.
     */
    @Override
    protected void recalculateDeviationIfNeeded() {
        deviation = UNDEFINED_DEVIATION;
        calculator.calculateMaxAndEqDeviationsIfNeeded();
        maxHigh = calculator.getMaxHighPointDeviation();
        maxLow = calculator.getMaxLowPointDeviation();
    }

    /**
     * Adds the Pearson flag and the four line styles and colors to the inherited comparison, with
     * canEqual keeping the check symmetric.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RegressionTrendModel)) {
            return false;
        }
        final RegressionTrendModel other = (RegressionTrendModel) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        if (this.isShowPearson() != other.isShowPearson()) {
            return false;
        }
        final Object this$upLineStyle = this.getUpLineStyle();
        final Object other$upLineStyle = other.getUpLineStyle();
        if (this$upLineStyle == null ? other$upLineStyle != null : !this$upLineStyle.equals(other$upLineStyle)) {
            return false;
        }
        final Object this$upLineColor = this.getUpLineColor();
        final Object other$upLineColor = other.getUpLineColor();
        if (this$upLineColor == null ? other$upLineColor != null : !this$upLineColor.equals(other$upLineColor)) {
            return false;
        }
        final Object this$downLineStyle = this.getDownLineStyle();
        final Object other$downLineStyle = other.getDownLineStyle();
        if (this$downLineStyle == null ? other$downLineStyle != null : !this$downLineStyle.equals(other$downLineStyle)) {
            return false;
        }
        final Object this$downLineColor = this.getDownLineColor();
        final Object other$downLineColor = other.getDownLineColor();
        if (this$downLineColor == null ? other$downLineColor != null : !this$downLineColor.equals(other$downLineColor)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof RegressionTrendModel;
    }

    /**
     * Extends the inherited hash with the same fields, using 79 or 97 for the boolean and 43 for
     * null objects.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + (this.isShowPearson() ? 79 : 97);
        final Object $upLineStyle = this.getUpLineStyle();
        result = result * PRIME + ($upLineStyle == null ? 43 : $upLineStyle.hashCode());
        final Object $upLineColor = this.getUpLineColor();
        result = result * PRIME + ($upLineColor == null ? 43 : $upLineColor.hashCode());
        final Object $downLineStyle = this.getDownLineStyle();
        result = result * PRIME + ($downLineStyle == null ? 43 : $downLineStyle.hashCode());
        final Object $downLineColor = this.getDownLineColor();
        result = result * PRIME + ($downLineColor == null ? 43 : $downLineColor.hashCode());
        return result;
    }

    public LineStyle getUpLineStyle() {
        return this.upLineStyle;
    }

    public ChartColor getUpLineColor() {
        return this.upLineColor;
    }

    public LineStyle getDownLineStyle() {
        return this.downLineStyle;
    }

    public ChartColor getDownLineColor() {
        return this.downLineColor;
    }

    public boolean isShowPearson() {
        return this.isShowPearson;
    }
}
