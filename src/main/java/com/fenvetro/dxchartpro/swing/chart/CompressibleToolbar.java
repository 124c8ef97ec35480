/*
 * Toolbar whose compression rates include skipped rates that reuse the previous real rate. Its
 * empty border is taken from styles.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.ui.MetaCompressible;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * A compressible toolbar that skips some particular compression rates.
 */
public class CompressibleToolbar extends MetaCompressible {

    private final int[] skip; // Rates to skip, sorted

    private static final StylesParser styles = StylesParser.instantiate();

    public CompressibleToolbar(int ... skip) {
        this.skip = skip;
        Arrays.sort(skip);

        Border border = BorderFactory.createEmptyBorder(
            styles.COMPRESSIBLE_TOOLBAR_EMPTY_BORDER_TOP, styles.COMPRESSIBLE_TOOLBAR_EMPTY_BORDER_LEFT,
            styles.COMPRESSIBLE_TOOLBAR_EMPTY_BORDER_BOTTOM, styles.COMPRESSIBLE_TOOLBAR_EMPTY_BORDER_RIGHT);
        setBorder(border);
    }

    @Override
    public Dimension getCompressedSize(int rate) {
        return super.getCompressedSize(convertRate(rate));
    }

    // Reduces the rate by the number of skipped rates not greater than it
    private int convertRate(int rate) {
        int i = Arrays.binarySearch(skip, rate);
        // Counts the skipped rates at or below the given rate. With skip {1, 3}, rates 0 to 4
        // become 0, 0, 1, 1, 2.
        if (i < 0) i = -i - 1;
        else i++;
        return rate - i;
    }

    @Override
    public int getMaximumRate() {
        // Widened by the number of skipped rates so that the top rate here still converts to the
        // parent's maximum when every skipped rate lies within the range.
        return super.getMaximumRate() + skip.length;
    }

    @Override
    public void shrink(int rate) {
        super.shrink(convertRate(rate));
    }

}
