/*
 * Exercises the toolbar compression classes. A CompressibleLayout must drop button text when space
 * runs short and keep right-placed components at the right edge. A MetaCompressible row must
 * shrink its visible button when an earlier button is hidden. A crosshair combo must paint with
 * nothing selected. Widths come from the buttons' own compressed sizes, so the checks do not
 * depend on font metrics.
 */
package com.fenvetro.dxchartpro.swing.ui;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import com.fenvetro.dxchartpro.localization.dxl10n.messageProvider.DxL10NMessageProvider;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.chart.CrosshairModeCombo;

import org.junit.jupiter.api.Test;

class CompressibleLayoutTest {

    @Test
    void toolbarShrinksButtonsToIconsAndKeepsRightSideAtTheEdge() {
        ImageIcon icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
        CompressibleButton left = new CompressibleButton("Indicators and studies", icon);
        CompressibleButton right = new CompressibleButton("Chart type settings", icon);
        JPanel toolbar = new JPanel(new CompressibleLayout());
        CompressibleConstraints cc = new CompressibleConstraints();
        toolbar.add(left, cc);
        cc.location = CompressibleConstraints.Location.RIGHT;
        toolbar.add(right, cc);

        // Level 0 is taken as the full-text width; the 50 spare pixels leave a gap, so the right
        // button is at the edge only if the layout pushes it there rather than packing it after
        // the left one.
        int wide = left.getCompressedSize(0).width + right.getCompressedSize(0).width + 50;
        toolbar.setSize(wide, 30);
        toolbar.doLayout();
        assertNotNull(left.getText());
        assertEquals(0, left.getX());
        assertEquals(wide, right.getX() + right.getWidth());

        // Exactly the sum of the level-1 widths, so both buttons drop their text and the right one
        // starts where the left one ends.
        toolbar.setSize(left.getCompressedSize(1).width + right.getCompressedSize(1).width, 30);
        toolbar.doLayout();
        assertNull(left.getText());
        assertNull(right.getText());
        assertEquals(left.getWidth(), right.getX());
    }

    @Test
    void dropdownWithNoSelectedItemPaints() {
        L10N.setMessageProvider(new DxL10NMessageProvider("en"));
        CrosshairModeCombo combo = new CrosshairModeCombo();
        // A null selection is the case under test: painting must cope with no item to draw.
        combo.setSelectedItem(null);
        combo.setSize(combo.getPreferredSize());
        Graphics2D g = new BufferedImage(combo.getWidth(), combo.getHeight(), BufferedImage.TYPE_INT_ARGB).createGraphics();
        assertDoesNotThrow(() -> combo.paint(g));
        g.dispose();
    }

    @Test
    void rowShrinksItsVisibleButtonWhenAnEarlierOneIsHidden() {
        ImageIcon icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
        CompressibleButton hidden = new CompressibleButton("Indicators and studies", icon);
        CompressibleButton shown = new CompressibleButton("Chart type settings", icon);
        // Hidden before it is added, so the row has to skip it when it shrinks.
        hidden.setVisible(false);
        MetaCompressible row = new MetaCompressible();
        row.add(hidden);
        row.add(shown);
        row.shrink(1);
        // The row's level-1 width should equal what the visible button now prefers, so the hidden
        // button adds nothing to it.
        assertEquals(row.getCompressedSize(1).width, shown.getPreferredSize().width);
    }
}
