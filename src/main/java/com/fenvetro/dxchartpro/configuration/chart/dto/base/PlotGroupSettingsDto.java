package com.fenvetro.dxchartpro.configuration.chart.dto.base;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Base of the plot group settings; subclasses write their CLASS_NAME into className, which
 * ModelDtoAdapter reads to pick the subclass.
 */
@EqualsAndHashCode
@ToString
public abstract class PlotGroupSettingsDto {

    /**
     * Equality at this level compares className alone; subclass equality includes it only with
     * callSuper.
     */
    @Getter
    @Setter
    protected String className;
}
