/*
 * Lombok data holder grouping the colors for a text field's states, such as focus, selection,
 * inactive text and search matches.
 */
package com.fenvetro.dxchartpro.theme.model;

import com.fenvetro.dxchartpro.theme.color.ChartColor;
import lombok.Data;

@Data
public class TextField {
    private ChartColor background;
    private ChartColor selectionBackground;
    private ChartColor searchMatchingText;
    private ChartColor focusBackground;
    private ChartColor spinnerBackground;
    private ChartColor inactiveText;
    private ChartColor symbolText;

}
