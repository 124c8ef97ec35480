/*
 * Runs a study as a SimpleIndicatorCalculator. The constructor builds the study over a
 * DxcpTradeDataHolder that reads candles from candleListHolder, and a StudyCalculator that writes
 * results into studyDataHolder. compute lends the candle list and output to these two holders for
 * the length of one call, asks the calculator to recalculate, and then clears them. Because these
 * holders are shared mutable state, one instance can serve only one compute call at a time. Each
 * value the study sets becomes a plot named after the title of its descriptor line.
 */
package com.fenvetro.dxchartpro.indicator.dxstudies;

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorOutput;
import com.fenvetro.dxchartpro.indicator.api.SimpleIndicatorCalculator;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxst.api.Changes;
import com.fenvetro.dxst.api.IFunction;
import com.fenvetro.dxst.api.Study;
import com.fenvetro.dxst.api.StudyCalculator;
import com.fenvetro.dxst.api.StudyDataHolder;
import com.fenvetro.dxst.api.StudyDataItem;
import com.fenvetro.dxst.descriptors.StudyDescriptor;
import com.fenvetro.dxst.descriptors.StudyDescriptorsHolder;
import com.dxfeed.event.candle.Candle;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class DxStudyIndicatorCalculator implements SimpleIndicatorCalculator {
    private final static String SHOW_ONLY_LAST = "showOnlyLast";
    private final StudyDataHolderImpl studyDataHolder = new StudyDataHolderImpl();
    private final CandleListHolder candleListHolder = new CandleListHolder();
    private final StudyDescriptor studyDescriptor;
    private final StudyCalculator studyCalculator;

    DxStudyIndicatorCalculator(StudyDescriptor studyDescriptor, Map<String, Object> params) {
        this.studyDescriptor = studyDescriptor;

        DxcpTradeDataHolder tradeDataHolder = new DxcpTradeDataHolder(candleListHolder);
        // The flag is set before createStudy so the holder already carries it when the study is
        // built.
        setShowOnlyLastParam(params, tradeDataHolder);
        Study study = StudyDescriptorsHolder.createStudy(studyDescriptor.getId(), tradeDataHolder, params);
        studyCalculator = new StudyCalculator(study, 0, studyDataHolder, null);
    }

    /**
     * The result is the largest need among the study's lines, each line counted over its whole
     * function tree.
     */
    @Override
    public int getAdditionalHistoryCandleCount() {
        Study study = studyCalculator.getStudy();

        int result = 0;
        for (int index = 0; index < study.getLinesNumber(); index++) {
            IFunction line = study.getLine(index);
            int lineResult = getOverallAdditionalHistoryCandleCount(line);
            result = Math.max(lineResult, result);
        }

        return result;
    }

    private void setShowOnlyLastParam(Map<String, Object> params, DxcpTradeDataHolder tradeDataHolder) {
        if (params.containsKey(SHOW_ONLY_LAST)) {
            // A value that is not a Boolean throws ClassCastException, and a null value throws on
            // unboxing.
            Boolean showOnlyLast = (Boolean)params.get(SHOW_ONLY_LAST);
            tradeDataHolder.setOnlyLastAggregatedPeriod(showOnlyLast);
        }
    }

    /**
     * Adds a function's own need to the deepest need of its children. For example, own offset 2
     * plus prefetch 1, with children needing 5 and 3, gives 3 + 5 = 8.
     */
    private static int getOverallAdditionalHistoryCandleCount(@NotNull IFunction function) {
        int ownResult = getAdditionalHistoryCandleCount(function);

        int maxChildResult = 0;
        for (IFunction child : function.getChildFunctions()) {
            int childResult = getOverallAdditionalHistoryCandleCount(child);
            maxChildResult = Math.max(childResult, maxChildResult);
        }

        return ownResult + maxChildResult;
    }

    private static int getAdditionalHistoryCandleCount(@NotNull IFunction function) {
        return function.getOwnPastOffset() + function.getPrefetchSize();
    }

    @Override
    public int getExpansionSize() {
        return studyCalculator.getStudy().getExpansionSize();
    }

    @Override
    public void compute(@NotNull List<Candle> candles, int newCandleCount, @NotNull IndicatorCalculatorOutput output) 
    {
        // Slots cover the candles plus the study's expansion beyond them, e.g. 100 candles with
        // expansion 5 give 105.
        int itemCount = candles.size() + getExpansionSize();

        candleListHolder.setCandles(candles);
        studyDataHolder.reset(itemCount, output);

        // On rejected data, retry once with a single extra item.
        try {
            // If the calculator rejects the data with IllegalArgumentException, the output size is
            // reset to candles + 1 and the call is repeated once. A second failure propagates
            // after the finally block runs.
            studyCalculator.dataChanged(new Changes(0, 0, candles.size()));
        } catch (IllegalArgumentException iae) {
            studyDataHolder.reset(candles.size() + 1, output);
            studyCalculator.dataChanged(new Changes(0, 0, candles.size()));
        } finally {
            // Clearing both holders drops the borrowed list and output, so any use of them outside
            // compute fails.
            candleListHolder.setCandles(null);
            studyDataHolder.reset(0, null);
        }
    }

    /**
     * One object serves as both the data holder and its item. getStudyItem only moves the cursor
     * and returns this, so an item stays valid only until the next getStudyItem call.
     */
    final class StudyDataHolderImpl implements StudyDataHolder, StudyDataItem {
        private IndicatorCalculatorOutput output;
        private int itemCount;
        private int currentItemIndex = -1;

        StudyDataHolderImpl() {}

        void reset(int itemCount, IndicatorCalculatorOutput output) {
            this.itemCount = itemCount;
            this.output = output;
            currentItemIndex = -1;
        }

        public StudyDataItem getStudyItem(int currentItemIndex) {
            this.currentItemIndex = currentItemIndex;
            return this;
        }

        public int size() {
            return itemCount;
        }

        public void setStudyValue(int plotIndex, double value) {
            // Writes require an output installed by reset and an item selected through
            // getStudyItem.
            Preconditions.checkState(output != null);
            Preconditions.checkState(currentItemIndex != -1);

            // Plot indexes outside the descriptor's lines are silently ignored.
            if (plotIndex < 0 || plotIndex >= studyDescriptor.getLines().size())
                return;

            // The plot id is the line title, so two lines with the same title write into the same
            // plot.
            String plotId = studyDescriptor.getLines().get(plotIndex).getTitle();
            output.setPlot(plotId, currentItemIndex, value, null, false, 0.0);
        }

        public void setOutput(IndicatorCalculatorOutput output) {
            this.output = output;
        }

        public void setItemCount(int itemCount) {
            this.itemCount = itemCount;
        }
    }

    /** Provides access to list of candles. */
    static final class CandleListHolder implements ValueList<Candle> {
        /**
         * Null outside compute, so getCount and getElement work only during a compute call.
         */
        private List<Candle> candles;

        CandleListHolder() {}

        @Override
        public int getCount() {
            return candles.size();
        }

        @Override
        public Candle getElement(int i) {
            return candles.get(i);
        }

        public void setCandles(List<Candle> candles) {
            this.candles = candles;
        }
    }
}
