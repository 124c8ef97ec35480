/*
 * Theme colour for button backgrounds; Lombok generates the accessors.
 */
package com.fenvetro.dxchartpro.theme.model;

import com.fenvetro.dxchartpro.theme.color.ChartColor;
import lombok.Data;

@Data
public class Button {
    private ChartColor background;
}
