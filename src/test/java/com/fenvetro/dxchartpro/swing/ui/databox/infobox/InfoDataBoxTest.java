/*
 * Paints an InfoDataBox and a FoldableInfoDataBox over a solid red 20 by 20 image. For each one it
 * checks that the component reports itself as not opaque, yet still changes the centre pixel from
 * red, so its translucent background is actually drawn.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.infobox;

import com.fenvetro.dxchartpro.swing.TestHostSpecification;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class InfoDataBoxTest {
    @Test
    void theTranslucentBoxesAreNotOpaqueAndStillPaintTheirBackgroundOverTheChart() throws Exception {
        TestHostSpecification.install();
        SwingUtilities.invokeAndWait(() -> {
            for (JComponent view : List.of((JComponent) new InfoDataBox().getComponent(),
                (JComponent) new FoldableInfoDataBox(new InfoboxSettings()).getComponent())) {
                // Adding the view to a JPanel gives it a parent before painting.
                new JPanel().add(view);
                view.setSize(20, 20);
                BufferedImage chart = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = chart.createGraphics();
                g.setColor(Color.RED);
                g.fillRect(0, 0, 20, 20);
                // paint is called directly on the image's Graphics2D, so the red fill stands for
                // the chart underneath the box.
                view.paint(g);
                g.dispose();
                assertFalse(view.isOpaque());
                // Checks the pixel at 10,10, the centre of the box. It must differ from pure red
                // once the box background has been blended over it.
                assertNotEquals(Color.RED.getRGB(), chart.getRGB(10, 10));
            }
        });
    }
}
