/*
 * Holds two ChartColor fields with Lombok accessors; both start null.
 */
package com.fenvetro.dxchartpro.theme.model;

import com.fenvetro.dxchartpro.theme.color.ChartColor;
import lombok.Data;

@Data
public class CheckBox {

    private ChartColor disabledText;
    private ChartColor menuItemText;

}
