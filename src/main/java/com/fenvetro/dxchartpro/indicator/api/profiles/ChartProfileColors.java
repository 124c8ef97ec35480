/*
 * Holds the nine colors used to paint one chart profile: a base color, the poc, va, open, close
 * and ib colors, and three volume colors.
 */
package com.fenvetro.dxchartpro.indicator.api.profiles;

import com.fenvetro.dxchartpro.theme.color.ChartColor;
import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over all nine fields; because
 * an explicit constructor exists, Lombok adds no constructor.
 */
@Data
public class ChartProfileColors {

    private ChartColor color;

    private ChartColor pocColor;

    private ChartColor vaColor;

    private ChartColor openColor;

    private ChartColor closeColor;

    private ChartColor ibColor;

    private ChartColor volumeColor;

    private ChartColor volumeVAColor;

    private ChartColor volumePOCColor;


    /**
     * Stores each argument as given, without null checks; callers must pass colors in this exact
     * order, since all nine share one type and a swap still compiles.
     */
    public ChartProfileColors(
            ChartColor color,
            ChartColor pocColor,
            ChartColor vaColor,
            ChartColor openColor,
            ChartColor closeColor,
            ChartColor ibColor,
            ChartColor volumeColor,
            ChartColor volumeVAColor,
            ChartColor volumePOCColor
    ) {
        this.color = color;
        this.pocColor = pocColor;
        this.vaColor = vaColor;
        this.openColor = openColor;
        this.closeColor = closeColor;
        this.ibColor = ibColor;
        this.volumeColor = volumeColor;
        this.volumeVAColor = volumeVAColor;
        this.volumePOCColor = volumePOCColor;
    }

}
