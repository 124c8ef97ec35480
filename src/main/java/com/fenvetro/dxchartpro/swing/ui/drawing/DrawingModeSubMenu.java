/*
 * Builds one submenu for a drawing type, titled from that type and filled with one DrawingMenuItem
 * per drawing, all wired to the same listener.
 */
package com.fenvetro.dxchartpro.swing.ui.drawing;

import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import kotlin.Pair;

public class DrawingModeSubMenu extends JMenu {
    /**
     * Stored only so callers can read the grouping type back through getType.
     */
    private final DrawingType mode;

    public DrawingModeSubMenu(
        DrawingType mode,
        Collection<Pair<ActivatableDrawing<?>, SwingDrawingsController>> drawings,
        ActionListener actionListener,
        PriceFormatter priceFormatter,
        Comparator<AbstractButton> comparator
    ) {
        super();
        this.mode = mode;

        this.setText(mode.getMenuTitle());
        addPlainMenu(drawings, actionListener, priceFormatter, comparator);
    }

    private void addPlainMenu(
        Collection<Pair<ActivatableDrawing<?>, SwingDrawingsController>> drawings,
        ActionListener actionListener,
        PriceFormatter priceFormatter,
        Comparator<AbstractButton> comparator
    ) {
        // Items are collected and sorted before any is added, because the menu shows its children
        // in the order they were added. The comparator comes from the caller, so the submenu's
        // order matches the parent menu's.
        final List<JMenuItem> menuItems = new ArrayList<>();
        drawings.forEach(entry -> menuItems.add(DrawingMenuItem.createMenuItem(entry, actionListener, priceFormatter)));

        menuItems.sort(comparator);
        menuItems.forEach(this::add);
    }

    public DrawingType getType() {
        return mode;
    }
}
