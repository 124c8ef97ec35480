/*
 * Holds four ChartColor fields covering hover, link and main text; each starts null.
 */
package com.fenvetro.dxchartpro.theme.model;

import com.fenvetro.dxchartpro.theme.color.ChartColor;
import lombok.Data;

@Data
public class Infobox {

    private ChartColor hoverBackground;
    private ChartColor hoverText;
    private ChartColor linkText;
    private ChartColor mainText;

}
