/*
 * Bundles a subgraph's price and time converters with its axis models and exposes them as drawing
 * info. The time axis model is given at construction, while the price axis model is built later by
 * createPriceAxisModel, so getPriceAxisModel returns null until that call. Building it also sets a
 * formatter on the shared price converter. getPriceFormatter reads the formatter from that
 * converter, so its result changes with that call.
 */
package com.fenvetro.dxchartpro.subgraph;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.LocaleProvider;
import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisMarksGenerator;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisMarksGenerator;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeMarkType;

/**
 * The converters and axis models of one subgraph; as drawing info it gives the subgraph's price
 * converter, which is also the reference price provider.
 */
public class AxisConvertersAndModels implements DrawingInfo {
    private final PriceAxisConverter priceAxisConverter;
    private final PriceAxisConfiguration priceAxisConfiguration;
    private final TimeAxisConverter timeAxisConverter;
    private final AxisModel<TimeMarkType, TimeAxisConverter, TimeAxisMarksGenerator> timeAxisModel;
    /**
     * Not final: it stays null until createPriceAxisModel runs and is replaced on every later
     * call.
     */
    private PriceAxisModel priceAxisModel;

    public AxisConvertersAndModels(PriceAxisConverter priceAxisConverter, PriceAxisConfiguration priceAxisConfiguration,
                                   TimeAxisConverter timeAxisConverter,
                                   AxisModel<TimeMarkType, TimeAxisConverter, TimeAxisMarksGenerator> timeAxisModel) {
        this.priceAxisConverter = priceAxisConverter;
        this.priceAxisConfiguration = priceAxisConfiguration;
        this.timeAxisConverter = timeAxisConverter;
        this.timeAxisModel = timeAxisModel;
    }

    /**
     * Creates the price axis model of this subgraph, whose labels are measured by the view's
     * string dimensions.
     */
    public PriceAxisModel createPriceAxisModel(LocaleProvider localeProvider, StringDimensions stringDimensions) {
        // The model and the formatter share this one generator, so formatted prices come from the
        // same generator that builds the labels.
        PriceAxisMarksGenerator generator = new PriceAxisMarksGenerator(localeProvider, stringDimensions, priceAxisConverter);
        priceAxisModel = new PriceAxisModel(generator, priceAxisConfiguration);
        // Prices in drawing and data box texts are formatted as the axis labels are.
        priceAxisConverter.setPriceFormatter(new PriceFormatter(priceAxisConverter, generator));
        return priceAxisModel;
    }

    public PriceAxisModel getPriceAxisModel() {
        return priceAxisModel;
    }

    public AxisModel<TimeMarkType, TimeAxisConverter, TimeAxisMarksGenerator> getTimeAxisModel() {
        return timeAxisModel;
    }

    @Override
    public PriceAxisConverter getPriceAxisConverter() {
        return priceAxisConverter;
    }

    @Override
    public TimeAxisConverter getTimeAxisConverter() {
        return timeAxisConverter;
    }

    @Override
    public ReferencePriceProvider getReferencePriceProvider() {
        // The price converter itself serves as the reference price provider.
        return priceAxisConverter;
    }

    @Override
    public PriceFormatter getPriceFormatter() {
        // Read from the converter on each call, so it returns whichever formatter was set on it
        // last.
        return priceAxisConverter.getPriceFormatter();
    }
}
