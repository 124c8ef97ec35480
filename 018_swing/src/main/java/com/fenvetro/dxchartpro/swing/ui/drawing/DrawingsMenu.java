/*
 * Builds the drawings popup from drawings grouped by type, choosing between a flat list and
 * per-type submenus. Every item is a DrawingMenuItem that shares the given ActionListener and
 * PriceFormatter.
 */
package com.fenvetro.dxchartpro.swing.ui.drawing;

import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;

import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import kotlin.Pair;

public class DrawingsMenu extends JPopupMenu {

    public DrawingsMenu(
            Map<DrawingType, List<Pair<ActivatableDrawing<?>, SwingDrawingsController>>> activatableDrawings,
            ActionListener listener, PriceFormatter priceFormatter) {
        super();

        // With exactly one type, its drawings become direct popup items and no submenu is made, so
        // the single group adds no extra menu level.
        if (activatableDrawings.size() == 1) {
            for (List<Pair<ActivatableDrawing<?>, SwingDrawingsController>> groupOfDrawings :
                    activatableDrawings.values()) {

                for (Pair<ActivatableDrawing<?>, SwingDrawingsController> singleChartDrawings : groupOfDrawings) {
                    JMenuItem menuItem = new DrawingMenuItem(singleChartDrawings.getFirst(),
                            singleChartDrawings.getSecond(), priceFormatter);
                    menuItem.addActionListener(listener);
                    add(menuItem);
                }
            }
        } else {
            // Entries are added in the map's iteration order. Example: {A: [x], B: [y, z]} yields
            // item x followed by submenu B containing y and z. An empty map also takes this branch
            // and leaves the popup empty.
            for (Map.Entry<DrawingType, List<Pair<ActivatableDrawing<?>, SwingDrawingsController>>> groupedDrawings :
                    activatableDrawings.entrySet()) {

                List<Pair<ActivatableDrawing<?>, SwingDrawingsController>> groupOfDrawings = groupedDrawings.getValue();

                /**
                 * Checking if current mode has one activatable drawing
                 * If yes adding it to Drawings menu as menu item
                 * Otherwise, creating submenu for drawing
                 */
                if (groupOfDrawings.size() != 1) {
                    // A group of size zero also lands here and produces an empty submenu.
                    DrawingType drawingModeType = groupedDrawings.getKey();
                    // This check runs only when assertions are enabled.
                    assert drawingModeType != null;
                    add(new DrawingModeSubMenu(drawingModeType, groupOfDrawings, listener,
                            priceFormatter));
                } else {
                    // A type with one drawing gets a plain item instead of a one-entry submenu.
                    ActivatableDrawing<?> singleActivatableDrawing = groupOfDrawings.get(0).getFirst();

                    JMenuItem menuItem = new DrawingMenuItem(singleActivatableDrawing,
                            groupOfDrawings.get(0).getSecond(), priceFormatter);
                    menuItem.addActionListener(listener);
                    add(menuItem);
                }
            }
        }
    }
}
