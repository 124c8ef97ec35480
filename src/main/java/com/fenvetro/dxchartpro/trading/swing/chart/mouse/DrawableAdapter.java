/*
 * Paints a Swing component onto the chart canvas by rendering it into an image and drawing that
 * image at stored offsets.
 */
package com.fenvetro.dxchartpro.trading.swing.chart.mouse;

import com.fenvetro.dxchartpro.base.Drawable;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.tools.SwingCanvas;

import java.awt.Image;

import javax.swing.JComponent;

/**
 * Drawable implementation that paints swing component
 * on chart canvas.
 */
public class DrawableAdapter implements Drawable {

    private final JComponent component;

    /**
     * Top-left canvas position of the image; it is kept between paints until set again.
     */
    private int horizontalOffset;
    private int verticalOffset;

    public DrawableAdapter(JComponent component) {
        this.component = component;
    }

    public void setHorizontalOffset(int horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
    }

    public void setVerticalOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        SwingCanvas g2 = (SwingCanvas) g;
        // The image takes the component's current size, so the component must be sized before
        // painting; the chart data and drawing info are not used.
        Image image = g2.createImage(component.getWidth(), component.getHeight());
        component.paint(image.getGraphics());
        g2.drawImage(image, horizontalOffset, verticalOffset);
    }
}
