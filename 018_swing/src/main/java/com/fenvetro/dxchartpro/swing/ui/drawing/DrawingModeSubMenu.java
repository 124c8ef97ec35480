/*
 * Builds a menu for one drawing type, titled from that type. It holds one DrawingMenuItem for each
 * (drawing, controller) pair, in list order, and all of them share the given ActionListener and
 * PriceFormatter. getType returns the type the menu was built for.
 */
package com.fenvetro.dxchartpro.swing.ui.drawing;

import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import kotlin.Pair;

public class DrawingModeSubMenu extends JMenu {
    /**
     * Kept so that callers can tell which drawing type this submenu groups.
     */
    private final DrawingType mode;

    public DrawingModeSubMenu(DrawingType mode,
                       List<Pair<ActivatableDrawing<?>, SwingDrawingsController>> activatableDrawings,
                       ActionListener listener,
                       PriceFormatter priceFormatter) {
        super();
        this.mode = mode;

        setText(mode.getMenuTitle());

        addPlainMenu(activatableDrawings, listener, priceFormatter);
    }

    private void addPlainMenu(List<Pair<ActivatableDrawing<?>, SwingDrawingsController>> activatableDrawings,
                              ActionListener listener,
                              PriceFormatter priceFormatter) {
        // An empty list leaves a titled submenu with no items.
        for (Pair<ActivatableDrawing<?>, SwingDrawingsController> singleChartDrawings : activatableDrawings) {
            JMenuItem menuItem = new DrawingMenuItem(singleChartDrawings.getFirst(),
                    singleChartDrawings.getSecond(), priceFormatter);
            menuItem.addActionListener(listener);
            add(menuItem);
        }
    }

    public DrawingType getType() {
        return mode;
    }
}
