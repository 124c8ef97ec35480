/*
 * Describes the comparison indicator and builds its calculator. The companion object builds the
 * input and plot descriptors once, using the theme loaded when the companion initializes, and
 * combines them into the description that getDescriptor returns. createCalculator reads the chosen
 * price type from the input map and falls back to the descriptor's default.
 */
package com.fenvetro.dxchartpro.indicator.comparison_indicator

import com.fenvetro.dxchartpro.indicator.api.EnumIndicatorInputDescription
import com.fenvetro.dxchartpro.indicator.api.IndicatorBuilder
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculator
import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorFactory
import com.fenvetro.dxchartpro.indicator.api.IndicatorDescription
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotMarkerStyle
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotStyle
import com.fenvetro.dxchartpro.indicator.api.IndicatorPriceInputType
import com.fenvetro.dxchartpro.indicator.api.StringIndicatorInputDescription
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle
import com.fenvetro.dxchartpro.theme.Theme
import com.fenvetro.dxchartpro.theme.ThemeLoader

class ComparisonIndicatorCalculatorFactory : IndicatorCalculatorFactory {

    companion object {
        /**
         * Read once when the companion initializes, so the plot color is the one current at that
         * moment and later theme changes do not reach it.
         */
        private val currentTheme: Theme = ThemeLoader.getCurrentTheme()

        /**
         * Offers every price input type, with CLOSE as the default used when no price is chosen.
         */
        val TYPE_INPUT_DESCRIPTOR: EnumIndicatorInputDescription<IndicatorPriceInputType> = EnumIndicatorInputDescription(
            "PRICE", "Price", "Comparison Price", null, "",
            IndicatorPriceInputType::class.java,
            IndicatorPriceInputType.CLOSE,
            *IndicatorPriceInputType.values()
        )

        @JvmField
        val INSTRUMENT_INPUT_DESCRIPTOR = StringIndicatorInputDescription(
            "SYMBOL", "Symbol", "Comparison Symbol", null, ""
        )

        /**
         * Its id is the key under which ComparisonIndicatorCalculator writes each value.
         */
        val PLOT_DESCRIPTOR = IndicatorPlotDescription(
            "COMPARISON_PLOT",
            "Another instrument",
            "",
            null,
            "",
            null,
            Double::class.javaObjectType,
            IndicatorPlotStyle(
                currentTheme.palette0Color,
                1,
                IndicatorPlotMarkerStyle.NO,
                IndicatorPlotLineStyle.SOLID
            ),
            0.0
        )

        /**
         * The non-null assertion throws during companion initialization if the builder returns
         * null.
         */
        @JvmField
        val INDICATOR_DESCRIPTOR: IndicatorDescription = IndicatorBuilder(
            "COMPARISON_INDICATOR",
            "Comparison",
            "Comparison Indicator", "", ""
        )
            .addInputs(TYPE_INPUT_DESCRIPTOR, INSTRUMENT_INPUT_DESCRIPTOR)
            .addPlots(PLOT_DESCRIPTOR)
            .toIndicator()!!
    }

    override fun getDescriptor(): IndicatorDescription = INDICATOR_DESCRIPTOR

    override fun createCalculator(
        inputValues: Map<String?, *>?,
        environment: Any?
    ): IndicatorCalculator {
        // A null map and a missing key both yield null here; a value of another type makes the
        // cast throw.
        var priceType = inputValues?.get(TYPE_INPUT_DESCRIPTOR.id) as IndicatorPriceInputType?
        if (priceType == null) {
            priceType = TYPE_INPUT_DESCRIPTOR.defaultValue
        }
        return ComparisonIndicatorCalculator(priceType!!)
    }

}
