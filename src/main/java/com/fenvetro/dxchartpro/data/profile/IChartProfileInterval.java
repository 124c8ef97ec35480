package com.fenvetro.dxchartpro.data.profile;

/**
 * Interface for some interval with chart profile bars data
 */
public interface IChartProfileInterval {

    double getMinPrice();

    double getMaxPrice();

    int getSize();

    /**
     * Converts a bar position into its price level within this interval.
     */
    double barIndexToPrice(int barIndex);

    int getBarsCount();

    double getBarValue(int index);

    /**
     * Sum of bar values between the two bar indexes.
     */
    double getBarValuesSum(int firstIndex, int secondIndex);

    int getLastProcessedIndex();

    ChartProfileBar getBar(int index);
}
