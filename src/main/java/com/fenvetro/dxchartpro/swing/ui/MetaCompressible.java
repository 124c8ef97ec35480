/*
 * Reports the sum of its children's maximum rates as its own maximum. shrink and getCompressedSize
 * hand out a rate to the children in the same order, so the size reported for a rate matches the
 * size after shrinking to it. Non-compressible children always count at their preferred size.
 */
package com.fenvetro.dxchartpro.swing.ui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Row of components that compresses as one: rate r is spread over the visible compressible
 * children in the order they were added, each taking up to its own maximum rate before the next
 * one starts.
 */
public class MetaCompressible extends JPanel implements CompressibleComponent {

    public MetaCompressible() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setOpaque(false);
    }

    @Override
    public void shrink(int rate) {
        int rest = rate;
        for (Component child : getComponents()) {
            if (child.isVisible() && child instanceof CompressibleComponent) {
                CompressibleComponent compressible = (CompressibleComponent) child;
                // For example, with children whose maximum rates are 2 and 3 and a rate of 4, the
                // first child takes 2 and the second takes 2. Any rate left over after the last
                // child is unused.
                int childRate = Math.min(rest, compressible.getMaximumRate());
                compressible.shrink(childRate);
                rest -= childRate;
            }
        }
        // This makes the BoxLayout lay the children out again at their new sizes.
        revalidate();
    }

    @Override
    public Dimension getCompressedSize(int rate) {
        int rest = rate;
        Dimension result = new Dimension(0, 0);
        for (Component child : getComponents()) {
            if (!child.isVisible()) {
                continue;
            }
            Dimension size;
            if (child instanceof CompressibleComponent) {
                CompressibleComponent compressible = (CompressibleComponent) child;
                int childRate = Math.min(rest, compressible.getMaximumRate());
                size = compressible.getCompressedSize(childRate);
                rest -= childRate;
            } else {
                // Widths add up and the height is the tallest child, as in the horizontal box this
                // panel uses.
                size = child.getPreferredSize();
            }
            result.width += size.width;
            result.height = Math.max(result.height, size.height);
        }
        return result;
    }

    @Override
    public int getMaximumRate() {
        int result = 0;
        for (Component child : getComponents()) {
            if (child instanceof CompressibleComponent) {
                result += ((CompressibleComponent) child).getMaximumRate();
            }
        }
        return result;
    }
}
