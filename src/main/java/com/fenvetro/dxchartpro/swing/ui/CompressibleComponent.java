/*
 * Contract for components that shrink in steps, from rate 0 up to getMaximumRate.
 */
package com.fenvetro.dxchartpro.swing.ui;

import java.awt.Dimension;

public interface CompressibleComponent {
    Dimension ZERO_DIMENSION = new Dimension(0, 0);

    void shrink(int rate);

    Dimension getCompressedSize(int rate);

    int getMaximumRate();
}
