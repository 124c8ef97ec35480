package com.fenvetro.dxchartpro.swing.tools;

import com.fenvetro.dxchartpro.core.ChartShape;

import java.awt.Shape;

/**
 * Chart shape carrying an AWT shape, which the Swing canvas paints as it is.
 */
public class SwingShape extends ChartShape {

    public SwingShape(Shape shape) {
        // The AWT shape goes to the base class as it is.
        super(shape);
    }
}
