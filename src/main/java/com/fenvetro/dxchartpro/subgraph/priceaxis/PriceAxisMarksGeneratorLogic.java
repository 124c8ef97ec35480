/*
 * Two strategies for placing axis marks. NORMAL passes prices straight to the converter and its
 * model. PERCENTAGE expresses each value as a fraction of the global range, where 0 is the global
 * minimum and 1 the global maximum, and converts through price space in both directions.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis;

public enum PriceAxisMarksGeneratorLogic {
    NORMAL {
        @Override
        public double getMinimum(PriceAxisConverter converter) {
            return converter.getModel().getMinimum();
        }

        @Override
        public double getMaximum(PriceAxisConverter converter) {
            return converter.getModel().getMaximum();
        }

        @Override
        public double convertPriceToPixels(PriceAxisConverter converter, double price) {
            return converter.convertPriceToPixels(price);
        }

        @Override
        public double convertPixelsToPrice(PriceAxisConverter converter, double pixels) {
            return converter.convertPixelsToPrice(pixels);
        }
    },

    /**
     * With a global range of 100..200 and a shown range of 120..180, getMinimum gives 0.2 and
     * getMaximum 0.8, and the fraction 0.5 maps to the pixel of price 150.
     */
    PERCENTAGE {
        @Override
        public double getMinimum(PriceAxisConverter converter) {
            PriceAxisConverterModel model = converter.getModel();
            double allMinimum = model.getGlobalMinimum();
            double allMaximum = model.getGlobalMaximum();
            double allDiff = allMaximum - allMinimum;
            // Divides by the global range, which the model's setExtremums widens by the tick size
            // when both global extremes are equal.
            return (model.getMinimum() - allMinimum) / allDiff;
        }

        @Override
        public double getMaximum(PriceAxisConverter converter) {
            PriceAxisConverterModel model = converter.getModel();
            double allMinimum = model.getGlobalMinimum();
            double allMaximum = model.getGlobalMaximum();
            double allDiff = allMaximum - allMinimum;
            return (model.getMaximum() - allMinimum) / allDiff;
        }

        @Override
        public double convertPriceToPixels(PriceAxisConverter converter, double price) {
            PriceAxisConverterModel model = converter.getModel();
            double globalMinimum = model.getGlobalMinimum();
            double globalDiff = model.getGlobalMaximum() - globalMinimum;
            // Turns a fraction back into a price before converting it, e.g. 0.25 over 100..200
            // becomes price 125.
            return converter.convertPriceToPixels(globalMinimum + price * globalDiff);
        }

        @Override
        public double convertPixelsToPrice(PriceAxisConverter converter, double pixels) {
            PriceAxisConverterModel model = converter.getModel();
            double globalMinimum = model.getGlobalMinimum();
            double globalDiff = model.getGlobalMaximum() - globalMinimum;
            // Inverse of convertPriceToPixels: pixel to price, then price to its fraction of the
            // global range.
            return (converter.convertPixelsToPrice(pixels) - globalMinimum) / globalDiff;
        }
    };

    /**
     * Each constant supplies the bounds and both conversions, so callers use marks in the same
     * units in both directions.
     */
    public abstract double getMinimum(PriceAxisConverter converter);

    public abstract double getMaximum(PriceAxisConverter converter);

    public abstract double convertPriceToPixels(PriceAxisConverter converter, double price);

    public abstract double convertPixelsToPrice(PriceAxisConverter converter, double pixels);
}
