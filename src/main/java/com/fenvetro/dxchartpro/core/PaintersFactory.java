/*
 * Factory contract that produces, for one drawing type, an indicator, the shared indicator
 * painters, and the price and time axis painters. The generic bounds make an indicator's drawings
 * collection and drawing class match those of the painters. Axis painters are built from a
 * converter, an axis model and StringDimensions; the price axis also receives the producers whose
 * bubbles it shows.
 */
package com.fenvetro.dxchartpro.core;

import com.fenvetro.dxchartpro.core.indicators.Indicator;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.core.indicators.IndicatorPainters;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.AxisModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisBubblesProducer;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisPainter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisMarksGenerator;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisPainter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeMarkType;

import java.util.List;

public interface PaintersFactory<D extends Drawing<?>, DS extends InternalDrawings<D, ?>, I extends Indicator<?, D, DS>> {

    IndicatorPainters<D> getIndicatorsFactory();

    /**
     * This accepts any IndicatorModel; matching it to the returned indicator's model type is left
     * to the implementation.
     */
    I createIndicator(IndicatorModel indicatorModel, ChartModel<?, ?> chartModel);

    /**
     * Indicator implements PriceAxisBubblesProducer, so the list of producers can hold indicators.
     */
    PriceAxisPainter createPriceAxisPainter(PriceAxisConverter converter, PriceAxisModel model, StringDimensions sd, List<? extends PriceAxisBubblesProducer> priceAxisBubblesProducerList);

    TimeAxisPainter createTimeAxisPainter(ChartData<?> data,
                                          AxisModel<TimeMarkType, TimeAxisConverter, TimeAxisMarksGenerator> model, StringDimensions sd,
                                          TimeAxisConverter converter);

}
