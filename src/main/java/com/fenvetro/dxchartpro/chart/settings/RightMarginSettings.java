/*
 * Holds the right-margin flag and value. Lombok generates the accessors, both constructors, and
 * equals/hashCode that use only these two fields and ignore the SimpleModel parent.
 */
package com.fenvetro.dxchartpro.chart.settings;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.event.SubgraphEvent;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = false)
@AllArgsConstructor
@NoArgsConstructor
public class RightMarginSettings extends SimpleModel<SubgraphEvent> {
    private boolean isRightMarginSelected;
    private Integer rightMarginValue;
}
