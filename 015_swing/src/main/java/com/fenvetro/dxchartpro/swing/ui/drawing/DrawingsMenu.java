/*
 * Builds the popup that lists drawings grouped by drawing type, with every entry a DrawingMenuItem
 * sharing one action listener. With exactly one type the grouping is dropped and each drawing is
 * listed directly. With several types, a group of one drawing becomes a plain item and any other
 * group becomes a DrawingModeSubMenu.
 */
package com.fenvetro.dxchartpro.swing.ui.drawing;

import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;

import java.awt.event.ActionListener;
import java.util.Map;
import java.util.SortedMap;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class DrawingsMenu extends JPopupMenu {

    public DrawingsMenu(Map<DrawingType, SortedMap<ActivatableDrawing<?>, SwingDrawingsController>> groupedByType,
                        ActionListener actionListener, PriceFormatter priceFormatter)
    {
        // For example, one type with three drawings gives three top-level items and no submenu,
        // and an empty map adds nothing.
        if (groupedByType.size() == 1) {
            for (SortedMap<ActivatableDrawing<?>, SwingDrawingsController> drawings : groupedByType.values()) {
                for (Map.Entry<ActivatableDrawing<?>, SwingDrawingsController> entry : drawings.entrySet()) {
                    JMenuItem menuItem = new DrawingMenuItem(entry.getKey(), entry.getValue(), priceFormatter);
                    menuItem.addActionListener(actionListener);
                    add(menuItem);
                }
            }
            return;
        }
        for (Map.Entry<DrawingType, SortedMap<ActivatableDrawing<?>, SwingDrawingsController>> entry : groupedByType.entrySet()) {
            SortedMap<ActivatableDrawing<?>, SwingDrawingsController> drawings = entry.getValue();
            // A group of size zero also takes this branch and produces a submenu with no items.
            if (drawings.size() != 1) {
                DrawingType drawingMode = entry.getKey();
                assert drawingMode != null;
                add(new DrawingModeSubMenu(drawingMode, drawings, actionListener, priceFormatter));
            } else {
                // firstKey is the group's only key, so its controller is looked up by that key.
                ActivatableDrawing<?> drawing = drawings.firstKey();
                JMenuItem menuItem = new DrawingMenuItem(drawing, drawings.get(drawing), priceFormatter);
                menuItem.addActionListener(actionListener);
                add(menuItem);
            }
        }
    }
}
