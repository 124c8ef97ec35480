/*
 * Installed through createUI, the factory hook of the look and feel, it replaces BasicSliderUI's
 * painting. The thumb size comes from the styles, with width and height swapped for vertical
 * sliders. The track is drawn as a narrow rounded bar centred inside BasicSliderUI's trackRect,
 * and the thumb as an oval filling thumbRect. Focus painting is suppressed. Colours are read from
 * the current theme on every paint, so a theme switch shows on the next repaint.
 */
package com.fenvetro.dxchartpro.swing.theme.ui;

import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Slider drawn in the theme's slider colours: a rounded track and an oval thumb, sized by the
 * theme.slider.* styles.
 */
public class ThemeSliderUI extends BasicSliderUI {

    /**
     * Style values are parsed once and shared by all instances of this UI.
     */
    private final static StylesParser styles = StylesParser.instantiate();

    public static ComponentUI createUI(JComponent c) {
        return new ThemeSliderUI((JSlider) c);
    }

    public ThemeSliderUI(JSlider slider) {
        super(slider);
    }

    @Override
    protected Dimension getThumbSize() {
        // For example, with a styled width of 10 and height of 16, a horizontal thumb is 10×16 and
        // a vertical one is 16×10.
        return slider.getOrientation() == JSlider.HORIZONTAL ?
                new Dimension(styles.THEME_SLIDER_THUMB_WIDTH, styles.THEME_SLIDER_THUMB_HEIGHT) :
                new Dimension(styles.THEME_SLIDER_THUMB_HEIGHT, styles.THEME_SLIDER_THUMB_WIDTH);
    }

    @Override
    public void paintTrack(Graphics g) {
        // Drawing happens on a copy so that the antialiasing hint and the colour do not leak into
        // the caller's Graphics. The copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(ThemeLoader.getCurrentTheme().getSliderTrackColor().toColor());
        Rectangle track = trackRect;
        int arc = styles.THEME_SLIDER_TRACK_ARC;
        if (slider.getOrientation() == JSlider.HORIZONTAL) {
            int height = styles.THEME_SLIDER_TRACK_HEIGHT;
            // The bar is centred across the track. For example, with a track height of 20 and a
            // style height of 4, it starts at track.y + 8.
            g2.fillRoundRect(track.x, track.y + (track.height - height) / 2, track.width, height, arc, arc);
        } else {
            int width = styles.THEME_SLIDER_TRACK_WIDTH;
            g2.fillRoundRect(track.x + (track.width - width) / 2, track.y, width, track.height, arc, arc);
        }
        g2.dispose();
    }

    @Override
    public void paintThumb(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Theme theme = ThemeLoader.getCurrentTheme();
        g2.setColor(theme.getSliderThumbColor().toColor());
        // The oval is one pixel smaller than thumbRect in each direction.
        g2.fillOval(thumbRect.x, thumbRect.y, thumbRect.width - 1, thumbRect.height - 1);
        g2.dispose();
    }

    /**
     * Left empty so that no focus rectangle is drawn.
     */
    @Override
    public void paintFocus(Graphics g) {
    }
}
