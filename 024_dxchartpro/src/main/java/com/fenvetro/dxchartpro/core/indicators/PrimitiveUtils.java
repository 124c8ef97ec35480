/*
 * Measures the price range that indicator graphic primitives (boxes, lines and labels) cover
 * between two bar indices, asking a painter looked up by primitive type for each range.
 * updateConverterWithPrimitivesRange widens the price converter's extremes in place. It folds
 * ranges in original prices and converts them back through the value transformer with the
 * reference price. It then runs another pass over just the primitives whose range changed the
 * pair, until a pass has none. getPrimitivesRange folds the ranges into a new pair once and
 * returns it.
 */
package com.fenvetro.dxchartpro.core.indicators;

import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveBoxPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLabelPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLinePainter;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitivePainter;
import com.fenvetro.dxchartpro.indicator.api.primitives.GraphPrimitiveType;
import com.fenvetro.dxchartpro.indicator.api.primitives.IGraphicPrimitive;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverterModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisValueTransformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class PrimitiveUtils {

    /**
     * If a primitive's type has no entry here, get returns null and both range methods throw a
     * NullPointerException.
     */
    public static final Map<GraphPrimitiveType, PrimitivePainter>
        PRIMITIVE_PAINTERS = new EnumMap<>(GraphPrimitiveType.class);

    static {
        PRIMITIVE_PAINTERS.put(GraphPrimitiveType.BOX, new PrimitiveBoxPainter());
        PRIMITIVE_PAINTERS.put(GraphPrimitiveType.LINE, new PrimitiveLinePainter());
        PRIMITIVE_PAINTERS.put(GraphPrimitiveType.LABEL, new PrimitiveLabelPainter());
    }

    public static void updateConverterWithPrimitivesRange(
        int startIndex, int endIndex, PriceAxisConverter priceConverter, Collection<IGraphicPrimitive> primitives) {
        // The visible extremes are kept in transformed values, so they are turned back into
        // original prices before they are merged with the primitives' ranges.
        PriceAxisConverterModel priceConverterModel = priceConverter.getModel();
        double refPrice = priceConverter.getReferencePrice();
        PriceAxisValueTransformer priceTransformer = priceConverter.getValueTransformer();
        // Start to calculate min\max prices because boxes get updated "infinitely" depends on borders need
        // to check them after all boxes were calculated to decide which boxes need update again
        MinMaxPair minMaxPair = MinMaxPair.create(
            priceTransformer.getOriginalValue(priceConverterModel.getVisibleMinimum(), refPrice),
            priceTransformer.getOriginalValue(priceConverterModel.getVisibleMaximum(), refPrice),
            startIndex, startIndex, true);
        // The body runs at least once, so even an empty collection writes the converted visible
        // range back through setExtremums.
        do {
            Collection<IGraphicPrimitive> toRepeat = new ArrayList<>();
            for (IGraphicPrimitive primitive : primitives) {
                // A true result queues the primitive for the next pass, since a wider range
                // changes the view that its range was computed against.
                boolean minMaxUpdated = minMaxPair.updateWith(
                    PRIMITIVE_PAINTERS.get(primitive.getType())
                        .getMinMaxPrices(primitive, startIndex, endIndex, priceConverter));
                if (minMaxUpdated) {
                    toRepeat.add(primitive);
                }
            }
            // The visible maximum and minimum come from the pair. The global extremes are only
            // widened, never narrowed: a global maximum of 120 with a new maximum of 130 becomes
            // 130, while a new maximum of 110 leaves it at 120.
            priceConverterModel.setExtremums(priceTransformer.getTransformedValue(minMaxPair.getMax(), refPrice),
                priceTransformer.getTransformedValue(minMaxPair.getMin(), refPrice),
                Math.max(priceTransformer.getTransformedValue(minMaxPair.getMax(), refPrice), priceConverterModel.getGlobalMaximum()),
                Math.min(priceTransformer.getTransformedValue(minMaxPair.getMin(), refPrice), priceConverterModel.getGlobalMinimum()));

            /* if we had repeating box's re-calculation, repeat all again for other primitives because the view have been changed */
            primitives = toRepeat;
        } while (!primitives.isEmpty());
    }

    /**
     * Unlike the method above, this computes the range in a single pass and makes no call on the
     * converter's model.
     */
    public static MinMaxPair getPrimitivesRange(
        int startIndex, int endIndex, PriceAxisConverter priceConverter,
        @NotNull Iterable<IGraphicPrimitive> primitives) {
        // Starts as an inverted range with minimum positive infinity and maximum negative
        // infinity, which is returned unchanged when primitives is empty.
        MinMaxPair minMaxPair =
            MinMaxPair.create(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Integer.MIN_VALUE, Integer.MIN_VALUE, true);
        for (IGraphicPrimitive primitive : primitives) {
            minMaxPair.updateWith(PRIMITIVE_PAINTERS.get(primitive.getType())
                .getMinMaxPrices(primitive, startIndex, endIndex, priceConverter));
        }
        return minMaxPair;
    }

    private PrimitiveUtils() {
        // Throwing here stops instantiation through reflection as well.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
