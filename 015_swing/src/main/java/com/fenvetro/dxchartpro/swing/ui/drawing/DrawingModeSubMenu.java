/*
 * Submenu for the drawings of one drawing type. Its title is the type's menu title, and it holds
 * one DrawingMenuItem per map entry, each wired to the same shared action listener. The type can
 * be read back through getType.
 */
package com.fenvetro.dxchartpro.swing.ui.drawing;

import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;

import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class DrawingModeSubMenu extends JMenu {
    private final DrawingType mode;

    public DrawingModeSubMenu(DrawingType mode, Map<ActivatableDrawing<?>, SwingDrawingsController> drawings,
                              ActionListener actionListener, PriceFormatter priceFormatter) {
        this.mode = mode;
        setText(mode.getMenuTitle());
        addPlainMenu(drawings, actionListener, priceFormatter);
    }

    private void addPlainMenu(Map<ActivatableDrawing<?>, SwingDrawingsController> drawings,
                              ActionListener actionListener, PriceFormatter priceFormatter) {
        // Items appear in the map's iteration order, which for the SortedMap passed by
        // DrawingsMenu is its sorted key order. An empty map leaves the submenu with no items.
        for (Map.Entry<ActivatableDrawing<?>, SwingDrawingsController> entry : drawings.entrySet()) {
            JMenuItem menuItem = new DrawingMenuItem(entry.getKey(), entry.getValue(), priceFormatter);
            menuItem.addActionListener(actionListener);
            add(menuItem);
        }
    }

    public DrawingType getType() {
        return mode;
    }
}
