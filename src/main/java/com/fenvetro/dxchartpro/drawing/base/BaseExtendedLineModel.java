package com.fenvetro.dxchartpro.drawing.base;

import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.impl.BaseExtendedLineType;
import com.fenvetro.dxchartpro.drawing.ParallelSource;
import com.fenvetro.dxchartpro.drawing.ParallelTarget;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public abstract class BaseExtendedLineModel extends BaseTwoPointsLineModel implements ParallelSource, ParallelTarget {

    @OriginatorState(group = "STYLE")
    private BaseExtendedLineType baseExtendedLineType;

    /**
     * Each concrete model passes in its own fixed line type.
     */
    protected BaseExtendedLineModel(BaseExtendedLineType baseExtendedLineType) {
        this.baseExtendedLineType = baseExtendedLineType;
    }

    protected BaseExtendedLineModel(ChartSettings chartSettings, BaseExtendedLineType baseExtendedLineType) {
        super(chartSettings);
        this.baseExtendedLineType = baseExtendedLineType;
    }
}
