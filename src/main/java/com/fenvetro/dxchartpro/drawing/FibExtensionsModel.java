/*
 * Three-point Fibonacci extensions model that adds a log-scale option, held as a CheckboxModel
 * under the STYLE state group.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.base.BaseFibonacciExtensions3PointModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Originator
public class FibExtensionsModel extends BaseFibonacciExtensions3PointModel {

    public static DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.FIBONACCI_EXTENSIONS);

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    @OriginatorState(group = "STYLE")
    private CheckboxModel isLogScaled;

    /**
     * This is the only constructor and the only place the option is created, and it starts
     * unchecked.
     */
    public FibExtensionsModel(final ChartSettings chartSettings) {
        super(chartSettings);
        this.isLogScaled = new CheckboxModel(false);
    }

    public CheckboxModel getLogScaled() {
        return isLogScaled;
    }

    /**
     * Replaces the whole checkbox object and fires a repaint; the getter returns this same object,
     * not a copy.
     */
    public void setLogScaled(CheckboxModel isLogScaled) {
        this.isLogScaled = isLogScaled;
        this.fireModelChanged(DrawingEvent.REPAINT);
    }
}
