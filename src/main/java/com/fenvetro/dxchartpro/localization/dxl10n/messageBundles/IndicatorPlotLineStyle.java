/*
 * Maps each plot line style to a `LineStroke`. Lombok generates the constructor that takes the
 * stroke and the `getLineStroke()` accessor.
 */
package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers.LineStroke;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum IndicatorPlotLineStyle {
    /**
     * `NO` carries a null stroke, so `getLineStroke()` returns null for it.
     */
    NO(null),
    SOLID(LineStroke.SOLID),
    DOTTED(LineStroke.DOTTED),
    SHORTDASHED(LineStroke.SHORTDASHED),
    DOTDASHED(LineStroke.DOTDASHED),
    LONGDASHED(LineStroke.LONGDASHED),
    /**
     * `PIECEWISE` reuses the solid stroke; it differs from `SOLID` only by its constant.
     */
    PIECEWISE(LineStroke.SOLID);


    @Getter
    private final LineStroke lineStroke;
}
