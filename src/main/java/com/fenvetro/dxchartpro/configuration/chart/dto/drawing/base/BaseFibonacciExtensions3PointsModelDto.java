/*
 * Fibonacci extension drawing model that adds a third point, plus a style and color for the
 * extension line, to the two-point extension base. Lombok accessors and equality also cover the
 * parent's fields.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.DrawingPointDto;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class BaseFibonacciExtensions3PointsModelDto extends BaseFibonacciExtensionsModelDto {

    private DrawingPointDto thirdPoint;
    private LineStyleDto extensionLineStyle;
    private ChartColorDto extensionLineColor;

    /**
     * The parent's no-argument constructor runs first, so the inherited points, labels and
     * segments must still be set through setters.
     */
    public BaseFibonacciExtensions3PointsModelDto(DrawingPointDto thirdPoint, LineStyleDto extensionLineStyle,
                                                  ChartColorDto extensionLineColor) {
        this.thirdPoint = thirdPoint;
        this.extensionLineStyle = extensionLineStyle;
        this.extensionLineColor = extensionLineColor;
    }
}
