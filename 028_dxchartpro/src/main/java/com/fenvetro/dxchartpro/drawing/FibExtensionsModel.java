/*
 * Three-point Fibonacci extensions model that adds a log-scale checkbox to its style state;
 * replacing the checkbox fires a repaint event so that views redraw.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.Originator;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import lombok.EqualsAndHashCode;

@Originator
@EqualsAndHashCode(callSuper = true)
public class FibExtensionsModel extends BaseFibonacciExtensions3PointModel {

    public static DrawingType DRAWING_TYPE = new InternalDrawingType(DrawingMode.FIBONACCI_EXTENSIONS);

    /**
     * Saved and restored with the STYLE group of originator state; it starts unchecked.
     */
    @OriginatorState(group = "STYLE")
    private CheckboxModel isLogScaled = new CheckboxModel(false);

    public FibExtensionsModel(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public DrawingType getType() {
        return DRAWING_TYPE;
    }

    public CheckboxModel getLogScaled() {
        return isLogScaled;
    }

    public void setLogScaled(CheckboxModel isLogScaled) {
        this.isLogScaled = isLogScaled;
        // Listeners are notified with REPAINT only after the field is swapped, so any redraw reads
        // the new checkbox.
        fireModelChanged(DrawingEvent.REPAINT);
    }
}
