/*
 * Lets callers read and replace a drawing's chart color.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.theme.color.ChartColor;

public interface Colorable {
    ChartColor getColor();

    void setColor(ChartColor color);
}
