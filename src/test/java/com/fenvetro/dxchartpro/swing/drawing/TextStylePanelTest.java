/*
 * Builds a text style panel on the Swing event thread, lays it out at its preferred size, and
 * checks that the check box and the size combo box end up in different GridBagLayout cells.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.TextNoteModel;
import com.fenvetro.dxchartpro.swing.TestHostSpecification;
import com.fenvetro.dxchartpro.swing.chart.ChartDrawingsSettingsFactory;

import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

class TextStylePanelTest {
    @Test
    void theShowAsIconCheckBoxAndTheSizeComboHaveCellsOfTheirOwn() throws Exception {
        TestHostSpecification.install();
        SwingUtilities.invokeAndWait(() -> {
            TextStylePanel panel = new TextStylePanel(new ChartDrawingsSettingsFactory(), new TextNoteModel());
            // The panel is sized to its preferred size before doLayout so that the children get
            // real bounds. Without this step both children would keep their initial 0,0 position.
            panel.setSize(panel.getPreferredSize());
            panel.doLayout();
            GridBagLayout layout = (GridBagLayout) panel.getLayout();
            Component checkBox = null;
            Component sizes = null;
            for (Component child : panel.getComponents()) {
                // Each ternary keeps the last matching child in component order. If the panel
                // holds several check boxes or combo boxes, only the last of each is compared.
                checkBox = child instanceof JCheckBox ? child : checkBox;
                sizes = child instanceof JComboBox ? child : sizes;
            }
            // location maps a pixel point to the grid cell that contains it. Equal results would
            // mean the two controls share a cell.
            assertNotEquals(layout.location(sizes.getX(), sizes.getY()), layout.location(checkBox.getX(), checkBox.getY()));
        });
    }
}
