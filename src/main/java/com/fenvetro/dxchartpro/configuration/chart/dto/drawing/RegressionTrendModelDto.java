/*
 * Regression trend drawing model that adds to the regression channel a separate style and color
 * for the up and down lines, plus a Pearson display flag. Only a no-argument constructor exists,
 * so these fields are filled through Lombok setters.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class RegressionTrendModelDto extends RegressionChannelModelDto {

    public final static String CLASS_NAME = "RegressionTrendModelDto";

    private LineStyleDto upLineStyle;
    private ChartColorDto upLineColor;
    private LineStyleDto downLineStyle;
    private ChartColorDto downLineColor;
    private boolean isShowPearson;

    public RegressionTrendModelDto() {
        this.className = CLASS_NAME;
    }
}
