/*
 * Drawing model for a range volume profile spanning two points with a background; it stamps a
 * class name tag and carries the profile settings. Lombok generates accessors, and equality also
 * compares the superclass fields.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.ChartColorDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.LineStyleDto;
import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.TwoPointsWithBackgroundModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class RangeVolumeProfileModelDto extends TwoPointsWithBackgroundModelDto {

    /**
     * Both constructors write this tag into className. Its text differs from the Java class name,
     * so code that matches on the tag must use this constant.
     */
    public static final String CLASS_NAME = "RangeVolumeProfileDto";

    public RangeVolumeProfileModelDto() {
        this.className = CLASS_NAME;
    }

    public RangeVolumeProfileModelDto(LineStyleDto lineStyleDto, ChartColorDto color,
                                      DrawingPointDto firstPoint, DrawingPointDto secondPoint,
                                      HighlighterModelDto highlighter) {
        super(lineStyleDto, color, firstPoint, secondPoint, highlighter);
        this.className = CLASS_NAME;
    }

    /**
     * Field initializers run after the super call in either constructor. Each new instance
     * therefore starts with 20 rows, a 50 percent value area, and the up, down and POC flags on,
     * while both colors start null.
     */
    private int rows = 20;
    private int valueAreaPct = 50;
    private boolean upVolumeEnabled = true;
    private ChartColorDto upVolumeColor;
    private boolean downVolumeEnabled = true;
    private ChartColorDto downVolumeColor;
    private boolean isPocEnabled = true;

}
