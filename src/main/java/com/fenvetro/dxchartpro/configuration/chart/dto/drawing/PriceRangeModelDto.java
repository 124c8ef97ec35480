/*
 * Price range drawing DTO whose fields all come from BaseRangeModelDto; it adds only its own class
 * tag.
 */
package com.fenvetro.dxchartpro.configuration.chart.dto.drawing;

import com.fenvetro.dxchartpro.configuration.chart.dto.drawing.base.BaseRangeModelDto;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = true)
public class PriceRangeModelDto extends BaseRangeModelDto {

    public static final String CLASS_NAME = "PriceRangeModelDto";

    /**
     * A JSON reader that builds objects through this constructor starts with the tag set, which
     * stored data can then overwrite.
     */
    public PriceRangeModelDto() {
        this.className = CLASS_NAME;
    }
}
