/*
 * Stand-in for studies of the study library (outside code that can't be had here): moving averages
 * of a price field over the last "length" trade items. Simple and weighted averages are means of
 * the window; exponential (alpha 2/(length+1)) and Wilder's (alpha 1/length) averages start from
 * the simple mean of the first window and then move by alpha toward each next value.
 */
package com.fenvetro.dxst.studies;

import com.fenvetro.dxst.api.AverageTypeEnum;
import com.fenvetro.dxst.api.IFunction;
import com.fenvetro.dxst.api.PriceFieldEnum;
import com.fenvetro.dxst.api.StudyBuilder;
import com.fenvetro.dxst.api.TradeDataHolder;
import com.fenvetro.dxst.api.TradeDataItem;

import java.util.List;
import java.util.Map;

public final class MovingAverages {
    public static final String LENGTH = "length";
    public static final String PRICE = "price";
    /** Optional; the builder's own kind is used without it. */
    public static final String AVERAGE_TYPE = "averageType";

    private MovingAverages() {
    }

    public static final class Simple extends AverageBuilder {
        public Simple() {
            super(AverageTypeEnum.SIMPLE);
        }
    }

    public static final class Exponential extends AverageBuilder {
        public Exponential() {
            super(AverageTypeEnum.EXPONENTIAL);
        }
    }

    abstract static class AverageBuilder implements StudyBuilder {
        private final AverageTypeEnum ownType;

        AverageBuilder(AverageTypeEnum ownType) {
            this.ownType = ownType;
        }

        @Override
        public List<IFunction> buildStudy(TradeDataHolder data, Map<String, Object> params) {
            Object price = params.get(PRICE);
            Object type = params.getOrDefault(AVERAGE_TYPE, ownType);
            int length = ((Number) params.get(LENGTH)).intValue();
            if (!(price instanceof PriceFieldEnum) || !(type instanceof AverageTypeEnum) || length < 1) {
                throw new IllegalArgumentException("Unsupported moving average parameters " + params);
            }
            return List.of(new Average(new Price(data, (PriceFieldEnum) price), (AverageTypeEnum) type, length));
        }
    }

    private static final class Price implements IFunction {
        private final TradeDataHolder data;
        private final PriceFieldEnum field;

        Price(TradeDataHolder data, PriceFieldEnum field) {
            this.data = data;
            this.field = field;
        }

        @Override
        public List<IFunction> getChildFunctions() {
            return List.of();
        }

        @Override
        public int getOwnPastOffset() {
            return 0;
        }

        @Override
        public int getPrefetchSize() {
            return 0;
        }

        @Override
        public double getValue(int index) {
            TradeDataItem item = data.getTradeItem(index);
            switch (field) {
                case OPEN:
                    return item.getOpen();
                case HIGH:
                    return item.getHigh();
                case LOW:
                    return item.getLow();
                case CLOSE:
                    return item.getClose();
                default:
                    return item.getVolume();
            }
        }
    }

    private static final class Average implements IFunction {
        private final IFunction source;
        private final AverageTypeEnum type;
        private final int length;
        /** The last value of a recursive average, so that the next index is one step from it. */
        private int lastIndex = -1;
        private double lastValue;

        Average(IFunction source, AverageTypeEnum type, int length) {
            this.source = source;
            this.type = type;
            this.length = length;
        }

        @Override
        public List<IFunction> getChildFunctions() {
            return List.of(source);
        }

        @Override
        public int getOwnPastOffset() {
            return length - 1;
        }

        /** Recursive averages keep some of every earlier value; a further window of history lets the start fade. */
        @Override
        public int getPrefetchSize() {
            return type == AverageTypeEnum.EXPONENTIAL || type == AverageTypeEnum.WILDERS ? length : 0;
        }

        @Override
        public double getValue(int index) {
            if (index < length - 1) {
                return Double.NaN;
            }
            switch (type) {
                case SIMPLE:
                    return mean(index, false);
                case WEIGHTED:
                    return mean(index, true);
                case EXPONENTIAL:
                    return recursive(index, 2.0 / (length + 1));
                default:
                    return recursive(index, 1.0 / length);
            }
        }

        /** Mean of the window ending at index; weighted, the newest value weighs length and the oldest 1. */
        private double mean(int index, boolean weighted) {
            double sum = 0;
            double weights = 0;
            for (int back = 0; back < length; back++) {
                double weight = weighted ? length - back : 1;
                sum += weight * source.getValue(index - back);
                weights += weight;
            }
            return sum / weights;
        }

        private double recursive(int index, double alpha) {
            int from;
            double value;
            if (lastIndex >= length - 1 && lastIndex == index - 1) {
                from = index;
                value = lastValue;
            } else {
                from = length;
                value = mean(length - 1, false);
            }
            for (int i = from; i <= index; i++) {
                value += alpha * (source.getValue(i) - value);
            }
            lastIndex = index;
            lastValue = value;
            return value;
        }
    }
}
