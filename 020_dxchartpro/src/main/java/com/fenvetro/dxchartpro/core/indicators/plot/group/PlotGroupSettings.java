package com.fenvetro.dxchartpro.core.indicators.plot.group;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.event.IndicatorEvent;

/**
 * Base model for indicator plot settings.
 */
public abstract class PlotGroupSettings extends SimpleModel<IndicatorEvent> {}
