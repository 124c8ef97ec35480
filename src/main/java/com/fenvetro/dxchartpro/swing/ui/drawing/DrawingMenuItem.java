/*
 * Menu entry for one drawing. Its label is the drawing's description, formatted with the given
 * price formatter and the host date-time pattern, and it shows the drawing's icon when the drawing
 * has one.
 */
package com.fenvetro.dxchartpro.swing.ui.drawing;

import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;

import kotlin.Pair;

public class DrawingMenuItem extends JMenuItem {
    /**
     * Kept together with the controller. One listener is attached to every item built through
     * createMenuItem, so these fields, read back through the getters, are what tell one entry from
     * another.
     */
    private final ActivatableDrawing<?> drawing;
    private final SwingDrawingsController drawingsController;

    public DrawingMenuItem(
        ActivatableDrawing<?> drawing,
        SwingDrawingsController drawingsController,
        PriceFormatter priceFormatter
    ) {
        super(drawing.getDescription(true, priceFormatter,  HostSpecificationReference.getDateTimePattern()));

        this.drawingsController = drawingsController;
        this.drawing = drawing;
        Icon icon = drawing.getIcon();
        // Without an icon the entry stays text-only, because setIcon is skipped rather than called
        // with null.
        if (icon != null) {
            setIcon(icon);
        }
    }

    public static JMenuItem createMenuItem(
        Pair<ActivatableDrawing<?>, SwingDrawingsController> pair,
        ActionListener actionListener,
        PriceFormatter priceFormatter
    ) {
        // The pair's first element is the drawing and its second is the controller. The result is
        // a DrawingMenuItem typed as a plain JMenuItem.
        final JMenuItem menuItem = new DrawingMenuItem(pair.getFirst(), pair.getSecond(), priceFormatter);

        menuItem.addActionListener(actionListener);
        return menuItem;
    }

    public ActivatableDrawing<?> getDrawing() {
        return drawing;
    }

    public SwingDrawingsController getDrawingsController() {
        return drawingsController;
    }
}
