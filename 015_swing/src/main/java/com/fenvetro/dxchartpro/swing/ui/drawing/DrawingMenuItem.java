/*
 * Menu item for one activatable drawing that also keeps the controller paired with it. Its label
 * is built from the drawing's description, using the given price formatter and the host
 * specification's date-time pattern.
 */
package com.fenvetro.dxchartpro.swing.ui.drawing;

import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;

import javax.swing.JMenuItem;

public class DrawingMenuItem extends JMenuItem {

        private final ActivatableDrawing<?> drawing;
        private final SwingDrawingsController drawingsController;


        public DrawingMenuItem(ActivatableDrawing<?> drawing, SwingDrawingsController drawingsController,
                              PriceFormatter priceFormatter) {
            // The text is computed only here, and nothing in this class refreshes it later.
            super(drawing.getDescription(true, priceFormatter,
                    HostSpecificationReference.getSpecification().getDateTimePatternProvider().getDateTimePattern()));
            this.drawingsController = drawingsController;
            this.drawing = drawing;
        }

        public ActivatableDrawing<?> getDrawing() {
            return drawing;
        }

        public SwingDrawingsController getDrawingsController() {
            return drawingsController;
        }

    }
