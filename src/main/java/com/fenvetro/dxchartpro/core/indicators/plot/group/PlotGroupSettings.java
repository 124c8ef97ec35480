/*
 * Base type for plot-group settings: an IndicatorEvent model that can be assigned from another
 * settings object.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.group;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.core.indicators.plot.Assignable;
import com.fenvetro.dxchartpro.event.IndicatorEvent;

public abstract class PlotGroupSettings extends SimpleModel<IndicatorEvent> implements Assignable<PlotGroupSettings> {
}
