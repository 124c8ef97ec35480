/*
 * Stores a copy of the constraints for each component, and a component added without
 * CompressibleConstraints gets defaults. The preferred size adds up the uncompressed widths, and
 * the minimum size adds up the widths at each component's maximum rate. In both, the height is the
 * tallest component, and the insets are added. layoutContainer first settles a rate per visible
 * component, raising one step at a time and re-measuring the total width after each step. It then
 * shrinks the components to those rates, places the non-RIGHT ones from the left edge, and places
 * the RIGHT ones as a block against the right edge.
 */
package com.fenvetro.dxchartpro.swing.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays components out in one row, those with location LEFT from the left edge and those with
 * location RIGHT against the right edge, both in the order they were added. When the row does not
 * fit, compressible components are shrunk one rate at a time, lowest priority first, until it
 * fits or none can shrink further. The constraints are copied when a component is added, so one
 * constraints object may be changed and reused.
 */
public class CompressibleLayout implements LayoutManager2 {
    private final Map<Component, CompressibleConstraints> constraints = new HashMap<>();

    @Override
    public void addLayoutComponent(Component comp, Object constraint) {
        CompressibleConstraints given = constraint instanceof CompressibleConstraints ?
            (CompressibleConstraints) constraint : new CompressibleConstraints();
        // Storing a copy lets callers change and reuse their constraints object. A null or foreign
        // constraint, including the one from the name-based add, gets default constraints.
        constraints.put(comp, new CompressibleConstraints(given.location, given.priority));
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, null);
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    private CompressibleConstraints getConstraints(Component comp) {
        CompressibleConstraints result = constraints.get(comp);
        // A component with no stored constraints is treated as having fresh defaults.
        return result != null ? result : new CompressibleConstraints();
    }

    /**
     * Non-compressible components always measure at their preferred size, whatever the rate.
     */
    private static Dimension sizeAt(Component comp, int rate) {
        return comp instanceof CompressibleComponent ?
            ((CompressibleComponent) comp).getCompressedSize(rate) : comp.getPreferredSize();
    }

    private static int maxRate(Component comp) {
        return comp instanceof CompressibleComponent ? ((CompressibleComponent) comp).getMaximumRate() : 0;
    }

    private Dimension size(Container parent, boolean minimum) {
        Dimension result = new Dimension(0, 0);
        for (Component comp : parent.getComponents()) {
            if (comp.isVisible()) {
                // For the minimum size, each component is measured at its maximum rate, which is
                // the narrowest it can become.
                Dimension d = sizeAt(comp, minimum ? maxRate(comp) : 0);
                result.width += d.width;
                result.height = Math.max(result.height, d.height);
            }
        }
        Insets insets = parent.getInsets();
        result.width += insets.left + insets.right;
        result.height += insets.top + insets.bottom;
        return result;
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, false);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, true);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        // This is the width and height available inside the insets.
        int width = parent.getWidth() - insets.left - insets.right;
        int height = parent.getHeight() - insets.top - insets.bottom;
        List<Component> visible = new ArrayList<>();
        for (Component comp : parent.getComponents()) {
            if (comp.isVisible()) {
                visible.add(comp);
            }
        }
        Map<Component, Integer> rates = new HashMap<>();
        visible.forEach(comp -> rates.put(comp, 0));
        List<Component> byPriority = new ArrayList<>(visible);
        // The sort is ascending by priority value, and List.sort is stable, so components with
        // equal priority keep the container's order.
        byPriority.sort(Comparator.comparingDouble(comp -> getConstraints(comp).priority));
        // The loop stops when the row fits or when no component can shrink further, so the row may
        // still overflow. For example, with a width of 300, A (priority 1, widths 120/100/80 at
        // rates 0..2) and B (priority 2, widths 250/200) total 370. A goes to rate 1 (350), A to
        // rate 2 (330), then B to rate 1 (280), which fits.
        while (totalWidth(visible, rates) > width) {
            // The first component in priority order that still has room takes every step until it
            // reaches its maximum rate, and only then does the next one start.
            Component next = byPriority.stream()
                .filter(comp -> rates.get(comp) < maxRate(comp))
                .findFirst().orElse(null);
            if (next == null) {
                break;
            }
            rates.put(next, rates.get(next) + 1);
        }
        int left = insets.left;
        int right = insets.left + width;
        List<Component> rightSide = new ArrayList<>();
        for (Component comp : visible) {
            int rate = rates.get(comp);
            // Each component is told its final rate before being measured, so the bounds set below
            // match the size it now reports.
            if (comp instanceof CompressibleComponent) {
                ((CompressibleComponent) comp).shrink(rate);
            }
            // RIGHT components are only collected here, because their start depends on where the
            // left block ends.
            if (getConstraints(comp).location == CompressibleConstraints.Location.RIGHT) {
                rightSide.add(comp);
                continue;
            }
            Dimension d = sizeAt(comp, rate);
            // The height is clipped to the available height and centred vertically. For example,
            // with an available height of 30 and a component height of 20, y is insets.top + 5.
            comp.setBounds(left, insets.top + (height - Math.min(d.height, height)) / 2, d.width, Math.min(d.height, height));
            left += d.width;
        }
        int rightWidth = 0;
        for (Component comp : rightSide) {
            rightWidth += sizeAt(comp, rates.get(comp)).width;
        }
        // The right block sits flush against the right edge but never starts before the end of the
        // left block. When the two would overlap, it starts at left and runs past the edge.
        int x = Math.max(left, right - rightWidth);
        for (Component comp : rightSide) {
            Dimension d = sizeAt(comp, rates.get(comp));
            comp.setBounds(x, insets.top + (height - Math.min(d.height, height)) / 2, d.width, Math.min(d.height, height));
            x += d.width;
        }
    }

    private static int totalWidth(List<Component> components, Map<Component, Integer> rates) {
        int result = 0;
        for (Component comp : components) {
            result += sizeAt(comp, rates.get(comp)).width;
        }
        return result;
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    /**
     * The layout keeps no cached sizes, so there is nothing to clear here.
     */
    @Override
    public void invalidateLayout(Container target) {
    }
}
