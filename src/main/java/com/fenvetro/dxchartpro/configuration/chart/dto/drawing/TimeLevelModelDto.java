/*
 * Time level drawing DTO holding one long time value; its constructor sets the class tag.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.InternalDrawingModelDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TimeLevelModelDto extends InternalDrawingModelDto {

    public final static String CLASS_NAME = "TimeLevelModelDto";

    private long time;

    /**
     * With callSuper, equality also compares the inherited className.
     */
    public TimeLevelModelDto() {
        this.className = CLASS_NAME;
    }
}
