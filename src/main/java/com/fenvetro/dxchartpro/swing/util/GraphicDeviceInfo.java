/*
 * Holds display dimensions, refresh rate and bit depth with Lombok-generated accessors, and
 * derives scaling from physical-to-logical ratios.
 */
package com.fenvetro.dxchartpro.swing.util;

import lombok.Data;

@Data
public class GraphicDeviceInfo {
    private int physicalWidth;
    private int physicalHeight;
    private int logicalWidth;
    private int logicalHeight;
    private int refreshRate;
    private int bitDepth;

    public double getScaleX() {
        // 2880 physical over 1440 logical gives 2.0. A zero logical size gives Infinity or NaN.
        return (double) physicalWidth / logicalWidth;
    }

    public double getScaleY() {
        return (double) physicalHeight / logicalHeight;
    }

    public double getScaleFactor() {
        return (getScaleX() + getScaleY()) / 2;
    }

}
