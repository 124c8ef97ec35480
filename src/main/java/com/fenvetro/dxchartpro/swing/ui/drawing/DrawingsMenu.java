/*
 * Fills a popup menu with drawing entries grouped by drawing type, and adds submenus only where
 * grouping helps. addItems picks one of two builders: a single group becomes plain leaf items,
 * while several groups become a mix of leaves for one-drawing groups and DrawingModeSubMenu
 * entries for larger ones. Both paths sort by item text with one comparator, optionally reversed.
 * The same comparator is passed into each submenu so its contents follow the same order.
 */
package com.fenvetro.dxchartpro.swing.ui.drawing;

import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import kotlin.Pair;

public class DrawingsMenu extends JPopupMenu {

    public void addItems(
        Map<DrawingType, List<Pair<ActivatableDrawing<?>, SwingDrawingsController>>> groupedByType,
        ActionListener actionListener,
        PriceFormatter priceFormatter,
        boolean reverseSort
    ) {
        // Items are ordered by their displayed text. For texts "Fib" and "Arc", ascending order
        // gives Arc, Fib, and reverseSort gives Fib, Arc.
        final Comparator<AbstractButton> comparator = Comparator.comparing(AbstractButton::getText);
        final Comparator<AbstractButton> finalComparator = reverseSort ? comparator.reversed() : comparator;
        final List<JMenuItem> menuItems = new ArrayList<>();
        // An empty map takes the else branch and adds nothing. With exactly one key, that key's
        // list is flattened so that no lone submenu wraps everything.
        if (groupedByType.size() == 1) {
            final List<Pair<ActivatableDrawing<?>, SwingDrawingsController>> value = groupedByType.values().iterator().next();
            menuItems.addAll(createMenuItemsForSingleGroup(value, actionListener, priceFormatter));
        } else {
            menuItems.addAll(createMenuItemsForMultipleGroups(groupedByType, actionListener, priceFormatter, finalComparator));
        }
        // Top-level leaves and submenus are sorted together, with a submenu ranked by its mode
        // title. Items are appended to whatever the popup already holds, so a second call adds a
        // second set.
        menuItems.sort(finalComparator);
        menuItems.forEach(this::add);
    }

    /**
     * We have only one sub menu - no need to create a sub menu item. Just add leaves
     */
    private static List<JMenuItem> createMenuItemsForSingleGroup(
        List<Pair<ActivatableDrawing<?>, SwingDrawingsController>> itemsList,
        ActionListener actionListener,
        PriceFormatter priceFormatter
    ) {
        final List<JMenuItem> menuItems = new ArrayList<>();
        itemsList.forEach(pair -> menuItems.add(DrawingMenuItem.createMenuItem(pair, actionListener, priceFormatter)));
        return menuItems;
    }

    /**
     * We have several groups of purely one and many drawings for One main menu
     * We need to place all purely one drawings into that menu, and place the submenus
     * for many ones for each group
     */
    private static List<JMenuItem> createMenuItemsForMultipleGroups(
        Map<DrawingType, List<Pair<ActivatableDrawing<?>, SwingDrawingsController>>> groupedByType,
        ActionListener actionListener,
        PriceFormatter priceFormatter,
        Comparator<AbstractButton> comparator
    ) {
        final List<JMenuItem> menuItems = new ArrayList<>();
        for (DrawingType drawingMode : groupedByType.keySet()) {
            final List<Pair<ActivatableDrawing<?>, SwingDrawingsController>> drawings = groupedByType.get(drawingMode);
            // For {A:[x], B:[y,z]} this gives leaf x plus a submenu for B holding y and z. An
            // empty list also reaches the else branch and yields an empty submenu.
            if (drawings.size() == 1) {
                menuItems.add(DrawingMenuItem.createMenuItem(drawings.get(0), actionListener, priceFormatter));
            } else {
                menuItems.add(new DrawingModeSubMenu(drawingMode, drawings, actionListener, priceFormatter, comparator));
            }
        }
        return menuItems;
    }
}
