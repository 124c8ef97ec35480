/*
 * Asks UIUtils.adjustBounds2 to place an 800 by 600 frame 1000 pixels past the bottom-right corner
 * of the default screen, and checks that the result overlaps the screen; it needs a graphics
 * environment that has a screen device.
 */
package com.fenvetro.dxchartpro.swing.util;

import org.junit.jupiter.api.Test;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import static org.junit.jupiter.api.Assertions.assertTrue;

class UIUtilsTest {
    @Test
    void aFrameBeyondTheRightAndBottomOfTheScreenIsMovedBack() {
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
            .getDefaultConfiguration().getBounds();
        Rectangle bounds = UIUtils.adjustBounds2(screen.x + screen.width + 1000, screen.y + screen.height + 1000, 800, 600);
        assertTrue(screen.intersects(bounds), bounds + " off " + screen);
    }
}
