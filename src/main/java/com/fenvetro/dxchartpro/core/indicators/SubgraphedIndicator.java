/*
 * Base for indicators drawn in a subgraph; it chooses which price axis converter and which mark
 * style they use. Each instance builds its own converter lazily from the subclass's price axis
 * configuration and then caches it. When the subgraph axis is not in absolute prices, a different
 * study indicator acting as regulator supplies its converter, and the marks switch to percentages.
 */
package com.fenvetro.dxchartpro.core.indicators;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisMarksGeneratorLogic;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisRegulator;

import java.util.List;

public abstract class SubgraphedIndicator<M extends IndicatorModel, D extends Drawing<?>, DS extends InternalDrawings<D,?>> extends Indicator<M, D, DS> {

    protected final ChartSettings chartSettings;
    private PriceAxisConverter converter;

    public SubgraphedIndicator(M model, ChartData<?> data, DS drawings, ChartSettings chartSettings) {
        super(model, data, drawings);
        this.chartSettings = chartSettings;
    }

    @Override
    public PriceAxisConverter getIndicatorPriceAxisConverter(PriceAxisRegulator regulator, PriceAxisConverter subgraphPriceAxisConverter) {
        PriceAxisConfiguration configuration = subgraphPriceAxisConverter.getModel().getConfiguration();
        // Takes the regulator's converter only when the regulator is a different StudyIndicator
        // and the subgraph is not in absolute prices; otherwise the subgraph's converter is used
        // unchanged.
        if (!this.equals(regulator) && regulator instanceof StudyIndicator && !configuration.isAbsolutePrices()) {
            return ((SubgraphedIndicator) regulator).getConverter(false);
        }
        return subgraphPriceAxisConverter;
    }

    @Override
    public PriceAxisMarksGeneratorLogic choosePriceAxisMarkGeneratorLogic(List<? extends PriceAxisRegulator> regulators,
                                                                          PriceAxisConverter subgraphPriceAxisConverter)
    {
        PriceAxisConfiguration configuration = subgraphPriceAxisConverter.getModel().getConfiguration();
        // Percentage marks are used when prices are relative and at least one other regulator is
        // visible, such as a second visible study in the subgraph; this indicator alone keeps
        // normal marks.
        if (!configuration.isAbsolutePrices() &&
            regulators.stream().anyMatch(regulator -> this != regulator && regulator.isVisible()))
        {
            return PriceAxisMarksGeneratorLogic.PERCENTAGE;
        }
        return PriceAxisMarksGeneratorLogic.NORMAL;
    }

    public PriceAxisConverter getConverter(boolean isMainGraph) {
        // Built on the first call only, so isMainGraph counts only then; later calls return the
        // cached converter whatever flag they pass.
        if (converter == null) {
            converter = new PriceAxisConverter(getPriceAxisConfiguration(isMainGraph), chartSettings);
        }
        return converter;
    }

    protected abstract PriceAxisConfiguration getPriceAxisConfiguration(boolean isMainGraph);
}
