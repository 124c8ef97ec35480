/*
 * Shows a hue/saturation disc for the shared model and lets the user pick from it by pressing or
 * dragging the mouse. A ColorWheelPixelGenerator sized to the component's smaller side supplies
 * the disc pixels, which are copied into a cached image. That image is rebuilt when the size
 * changes or the model reports any event, and it is painted centered with a small ring marking the
 * current hue and saturation. Hue maps to the angle and saturation to the distance from the
 * center.
 */
package com.fenvetro.dxchartpro.swing.base.colorchooser;

import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;

import javax.swing.JComponent;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.min;
import static java.lang.Math.sin;

public class ColorWheel extends JComponent {
    private static final StylesParser styles = StylesParser.instantiate();

    private final ColorChooserModel model;
    private Image colorWheelImage;
    private ColorWheelPixelGenerator pixelGenerator;

    public ColorWheel(ColorChooserModel model) {
        this.model = model;

        // Every model event re-renders the disc at the model's brightness. repaintIntoBuffer also
        // triggers a repaint, which moves the marker after hue or saturation changes.
        model.addModelListener(event -> {
            pixelGenerator.setBrightness(model.getBrightness());
            repaintIntoBuffer();
        });

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                fullRepaint();
            }
        });

        MouseAdapter mouseListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                changeColor(e);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                changeColor(e);
            }

            // Points farther from the center than the disc radius are ignored. Inside it, the
            // point is taken relative to the component center and offset by the radius, giving a
            // non-negative position for the generator's lookup tables.
            private void changeColor(MouseEvent e) {
                Point point = e.getPoint();

                int centerX = getWidth() / 2;
                int centerY = getHeight() / 2;

                int radius = pixelGenerator.getRadius();

                if (point.distance(centerX, centerY) > radius)
                    return;

                int diffX = point.x - centerX + radius;
                int diffY = point.y - centerY + radius;

                model.setHueAndSaturation(pixelGenerator.getHue(diffX, diffY), pixelGenerator.getSaturation(diffX, diffY));
            }
        };

        addMouseListener(mouseListener);
        addMouseMotionListener(mouseListener);

        // Minimum and preferred sizes come from the shared style settings.
        setMinimumSize(new Dimension(
                styles.COLOR_WHEEL_SIZE_MIN_WIDTH,
                styles.COLOR_WHEEL_SIZE_MIN_HEIGHT
        ));
        setPreferredSize(new Dimension(
                styles.COLOR_WHEEL_SIZE_PREFERRED_WIDTH,
                styles.COLOR_WHEEL_SIZE_PREFERRED_HEIGHT
        ));

        // Creates a generator and image before the first paint; pixelGenerator must be non-null
        // for the model listener, the mouse handler and paintComponent. The resize listener
        // rebuilds both once the component gets its real size.
        fullRepaint();
    }

    /**
     * Rebuilds the generator only when the cached image's size differs from the component's
     * current width or height.
     */
    private void fullRepaint() {
        int newWidth = getWidth();
        int newHeight = getHeight();
        if (colorWheelImage == null ||
                colorWheelImage.getWidth(null) != newWidth ||
                colorWheelImage.getHeight(null) != newHeight) {
            pixelGenerator = new ColorWheelPixelGenerator(min(newWidth, newHeight));
            pixelGenerator.setBrightness(model.getBrightness());
            repaintIntoBuffer();
        }
    }

    /**
     * Re-renders the pixels at the current brightness through getPixels and wraps them in a new
     * image. The array is row-major with a scan width equal to the diameter.
     */
    public void repaintIntoBuffer() {
        int diameter = pixelGenerator.getDiameter();

        ImageProducer source = new MemoryImageSource(diameter, diameter, pixelGenerator.getPixels(), 0, diameter);
        colorWheelImage = createImage(source);

        repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics g2 = g.create();

        int width = getWidth();
        int height = getHeight();

        // Centers the square image in the component.
        g2.drawImage(colorWheelImage,
                (width - colorWheelImage.getWidth(null)) / 2,
                (height - colorWheelImage.getHeight(null)) / 2,
                null
        );

        float hue = model.getHue();
        float saturation = model.getSaturation();

        // Converts polar to screen coordinates. The angle is negated because screen y grows
        // downward, matching the generator's ky = cy - y. With hue 0.25, saturation 1 and radius
        // 98, the angle is PI/2, x is 0 and y is -98, so the ring sits directly above the center.
        int radius = pixelGenerator.getRadius();
        float hipotenuse = radius * saturation;
        double angle = hue * PI * 2;
        int x = (int) (hipotenuse * cos(-angle));
        int y = (int) (hipotenuse * sin(-angle));

        x += width / 2;
        y += height / 2;

        // Above brightness 0.6 the theme's primary ring color is used, otherwise the secondary
        // one, so the ring can contrast with a light or dark disc.
        ChartColor colorWheelChartColor = model.getBrightness() > 0.6 ?
                (ThemeLoader.getCurrentTheme().getColorWheelOvalPickerPrimaryColor()) :
                (ThemeLoader.getCurrentTheme().getColorWheelOvalPickerSecondaryColor());
        g2.setColor(colorWheelChartColor.toColor());

        // Draws a 10-pixel ring centered on the computed point.
        g2.drawOval(x - 5, y - 5, 10, 10);

        g2.dispose();
    }
}
