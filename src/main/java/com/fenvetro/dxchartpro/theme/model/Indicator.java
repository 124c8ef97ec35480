/*
 * Wraps four ChartColor fields in a nested Defaults object created eagerly.
 */
package com.fenvetro.dxchartpro.theme.model;

import com.fenvetro.dxchartpro.theme.color.ChartColor;
import lombok.Data;

@Data
public class Indicator {

    /**
     * Non-null after construction, though setDefaults(null) can still clear it.
     */
    private Defaults defaults = new Defaults();

    @Data
    public static class Defaults {

        private ChartColor externalDrawings;
        private ChartColor internalDrawings;
        private ChartColor plotStyle;
        private ChartColor signalStyle;

    }

}
