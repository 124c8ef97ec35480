package com.fenvetro.dxchartpro.swing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import java.awt.image.BufferedImage;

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

        int wide = left.getCompressedSize(0).width + right.getCompressedSize(0).width + 50;
        toolbar.setSize(wide, 30);
        toolbar.doLayout();
        assertNotNull(left.getText());
        assertEquals(0, left.getX());
        assertEquals(wide, right.getX() + right.getWidth());

        toolbar.setSize(left.getCompressedSize(1).width + right.getCompressedSize(1).width, 30);
        toolbar.doLayout();
        assertNull(left.getText());
        assertNull(right.getText());
        assertEquals(left.getWidth(), right.getX());
    }
}
