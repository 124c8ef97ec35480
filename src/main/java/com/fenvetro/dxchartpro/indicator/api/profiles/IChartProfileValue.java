/*
 * Exposes only getters for what drawing one profile needs: price range and step, item counts,
 * opacity, bar length, and poc and va indices with their colors.
 */
package com.fenvetro.dxchartpro.indicator.api.profiles;

import com.fenvetro.dxchartpro.theme.color.ChartColor;

public interface IChartProfileValue {

    double getPriceStep();

    double getMaxPrice();

    double getMinPrice();

    int getOriginalItemsCount();

    int getProfileItemsCount();

    double getOpacity();

    int getMaxBarLength();

    double getMinPaintingPrice();

    int getPocIndex();

    int getHighVaIndex();

    int getLowVaIndex();

    ChartColor getVaColor();

    ChartColor getPocColor();

}
