/*
 * Holds seven ChartColor fields, all null until set: dividends and earnings line and header
 * colors, plus border, background and foreground.
 */
package com.fenvetro.dxchartpro.theme.model;

import com.fenvetro.dxchartpro.theme.color.ChartColor;
import lombok.Data;

@Data
public class HistoricEventPopup {

    private ChartColor dividendsLine;
    private ChartColor earningsLine;
    private ChartColor border;
    private ChartColor background;
    private ChartColor foreground;
    private ChartColor dividendsHeaderBackground;
    private ChartColor earningsHeaderBackground;

}
