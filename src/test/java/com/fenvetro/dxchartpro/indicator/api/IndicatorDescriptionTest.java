/*
 * Builds a moving-average indicator with two inputs and two plots and wraps it in a package. It
 * then checks how subscriptions and IndicatorStringBuilder label the indicator, how the studies
 * package treats VWAP, and which indicator definitions toIndicator rejects.
 */
package com.fenvetro.dxchartpro.indicator.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.util.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class IndicatorDescriptionTest {
    /**
     * An integer input with a default of 9; the price input below defaults to CLOSE.
     */
    private final IndicatorInputDescription<?> length = new IntegerIndicatorInputDescription("len", "Length", "", null, "", 9);
    private final IndicatorInputDescription<?> price = new EnumIndicatorInputDescription<>("price", "Price", "", null, "",
        IndicatorPriceInputType.class, IndicatorPriceInputType.CLOSE, IndicatorPriceInputType.values());
    private final IndicatorPlotDescription avg = plot("avg", "Avg");
    private final IndicatorPlotDescription signal = plot("sig", "Signal");
    private final IndicatorDescription ma = new IndicatorBuilder("ma", "Moving Average", "", "", "")
        .addInputs(length, price).addPlots(avg, signal).toIndicator();

    /**
     * Plots differ only in id and name; each is a solid blue line of width 1 with no markers.
     */
    private static IndicatorPlotDescription plot(String id, String name) {
        return new IndicatorPlotBuilder(id, name, "", "").setType(Double.class)
            .setStyle(new IndicatorPlotStyle(ChartColor.valueOf(0, 0, 255), 1, IndicatorPlotMarkerStyle.NO, IndicatorPlotLineStyle.SOLID))
            .toIndicatorPlot();
    }

    /**
     * The package name varies because the studies package name changes how the price input is
     * taken.
     */
    private IndicatorPackageDescription pack(String name) {
        return new IndicatorPackageBuilder("p", name, "", "").addIndicators(ma).toIndicatorPackage();
    }

    @Test
    void subscriptionIsNamedByItsIndicatorInputsAndPlots() {
        // Only the length is set, to 20; the price input is left at its default.
        ChartlessIndicatorSubscription sub = new ChartlessIndicatorSubscriptionBuilder(pack("Studies"))
            .setIndicator("ma").addInputValue(length, 20).addPlot(avg).addPlot(signal).toSubscription();
        // Without default inputs, the label shows only the changed length and lists the plot names
        // after a colon.
        assertEquals("MA (20) : Avg, Signal", sub.getLinkedIndicatorStringBuilder()
            .setWithInputValues(true).setWithPlotNames(true).build());
        // With the full name, input names and default inputs turned on, the unchanged Price
        // appears as CLOSE.
        assertEquals("Moving Average (Length=20, Price=CLOSE)", sub.getLinkedIndicatorStringBuilder().setFullIndicatorName(true)
            .setWithInputValues(true).setWithInputNames(true).setWithDefaultInputs(true).build());
    }

    @Test
    void studiesPackageTakesCloseForVwap() {
        // VWAP is asked for, yet in the studies package the subscription's price input must read
        // CLOSE.
        ChartlessIndicatorSubscription sub = new ChartlessIndicatorSubscription(pack(StringUtils.DX_STUDIES_PACKAGE_NAME), ma,
            Map.of(price, IndicatorPriceInputType.VWAP), Set.of(avg));
        assertEquals(IndicatorPriceInputType.CLOSE, sub.getInputValues().get(price));
    }

    @Test
    void rejectsRepeatedPlotIdsAndGroupsOfForeignPlots() {
        // Two plots with the id avg make toIndicator throw.
        IndicatorBuilder twice = new IndicatorBuilder("x", "X", "", "", "").addPlots(avg, plot("avg", "Other"));
        assertThrows(IllegalArgumentException.class, twice::toIndicator);
        // The cloud groups avg with a plot o that the indicator below never adds, so toIndicator
        // throws.
        IndicatorPlotGroupDescription cloud = new IndicatorPlotGroupDescription("c", "Cloud", "", null, "",
            IndicatorPlotGroupType.STUDY_CLOUD, new IndicatorCloudStyle(null, null), List.of(avg, plot("o", "O")));
        IndicatorBuilder foreign = new IndicatorBuilder("y", "Y", "", "", "").addPlots(avg).addPlotGroups(cloud);
        assertThrows(IllegalArgumentException.class, foreign::toIndicator);
    }

    @Test
    void labelWithValuesOnlyForUnlistedInputsHasNoParentheses() {
        IndicatorInputDescription<?> other = new IntegerIndicatorInputDescription("other", "Other", "", null, "", 5);
        // The input other does not belong to ma, so its value 7 is ignored and the label has no
        // parentheses.
        assertEquals("MA", new IndicatorStringBuilder(ma, Map.of(other, 7), Set.of()).setWithInputValues(true).build());
    }
}
