package com.fenvetro.dxchartpro.swing.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icon helpers.
 */
public final class IconUtils {

    private IconUtils() {
    }

    /**
     * Returns the image of an icon, e.g. for a window's icon image; icons that hold no image are
     * painted into a new one.
     */
    public static Image iconToImage(Icon icon) {
        if (icon instanceof ImageIcon) {
            return ((ImageIcon) icon).getImage();
        }
        // Zero or negative icon sizes still get a 1x1 image, since BufferedImage rejects sizes
        // below 1.
        BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // No component is passed, so icons that paint from one get null.
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return image;
    }
}
