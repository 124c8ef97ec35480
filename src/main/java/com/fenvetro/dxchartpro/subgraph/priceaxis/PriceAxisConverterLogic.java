package com.fenvetro.dxchartpro.subgraph.priceaxis;

/**
 * Maps prices to pixels of a price axis. The visible range of the model, from its minimum at the
 * bottom offset to its maximum at the top offset, fills the axis height; pixels grow downwards.
 */
public enum PriceAxisConverterLogic {
    /**
     * Linear scale.
     */
    NORMAL,
    /**
     * Logarithmic scale, for a range that lies wholly above or wholly below zero: equal ratios of
     * prices take equal distances.
     */
    LOGARITHMIC {
        @Override
        double scale(double price) {
            // Negative prices map to -log(-price), mirroring a range below zero. Zero has no
            // finite scaled value.
            return price > 0 ? Math.log(price) : -Math.log(-price);
        }

        @Override
        double unscale(double value, PriceAxisConverterModel model) {
            // The sign comes from the maximum: a positive maximum means the range lies above zero.
            return model.getMaximum() > 0 ? Math.exp(value) : -Math.exp(-value);
        }
    },
    /**
     * Linear scale of an indicator laid over another one with its own range; histograms of it
     * grow from the bottom of the axis.
     */
    OVERLAPPED {
        @Override
        public double getHistogramZeroPixel(PriceAxisConverterModel model) {
            // The full height, which is the bottom pixel; the bottom offset is not applied.
            return model.getPixelsAmount();
        }
    };

    /**
     * The scaled price the axis is linear in; the price itself unless a scale says otherwise.
     */
    double scale(double price) {
        return price;
    }

    double unscale(double value, PriceAxisConverterModel model) {
        return value;
    }

    /**
     * Pixels per unit of the scaled price over the height left between the offsets.
     */
    public double calculatePixelsPerPrice(PriceAxisConverterModel model) {
        double height = model.getPixelsAmount() - model.getTopOffset() - model.getBottomOffset();
        // E.g. height 400 between offsets over the range 100 to 200 gives 4 pixels per price. A
        // zero range gives infinity.
        return height / (scale(model.getMaximum()) - scale(model.getMinimum()));
    }

    public double convertPriceToPixels(double price, PriceAxisConverterModel model) {
        // Uses the pixels-per-price stored in the model. E.g. top offset 10, 4 per price and
        // maximum 200 put price 150 at 10 + 50 * 4 = 210.
        return model.getTopOffset() + (scale(model.getMaximum()) - scale(price)) * model.getPixelsPerPrice();
    }

    public double convertPixelsToPrice(double pixels, PriceAxisConverterModel model) {
        return unscale(scale(model.getMaximum()) - (pixels - model.getTopOffset()) / model.getPixelsPerPrice(), model);
    }

    /**
     * Pixel that histogram bars grow from: the zero price when it is in range, otherwise the
     * nearer edge of the range.
     */
    public double getHistogramZeroPixel(PriceAxisConverterModel model) {
        double minimum = model.getMinimum();
        double maximum = model.getMaximum();
        // E.g. range 5 to 9 gives 5, range -9 to -5 gives -5, range -3 to 4 gives 0.
        double zero = minimum > 0 ? minimum : maximum < 0 ? maximum : 0;
        return convertPriceToPixels(zero, model);
    }
}
