/*
 * Paints a slider track as a vertical gradient from the model's hue and saturation at full
 * brightness at the top to black at the bottom. The track therefore previews every brightness the
 * slider can pick.
 */
package com.fenvetro.dxchartpro.swing.base.colorchooser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

public class BrightnessSliderUI extends BasicSliderUI {
    private final ColorChooserModel model;

    public BrightnessSliderUI(JSlider slider, ColorChooserModel model) {
        super(slider);
        this.model = model;
    }

    @Override
    public void paintTrack(Graphics g) {
        Graphics2D gg = (Graphics2D) g.create();

        // The track is inset 4 pixels on each side. x is the strip's horizontal middle and serves
        // as both gradient endpoints, so the color changes only from top to bottom.
        int width = slider.getWidth() - 8;
        int height = slider.getHeight();

        int x = 4 + width / 2;
        Paint linearGradientPaint = new LinearGradientPaint(x, 0, x, height, new float[]{0, 1}, buildColorsList());

        gg.setPaint(linearGradientPaint);
        gg.fillRect(4, 0, width, height);
        gg.dispose();
    }

    /**
     * Hue and saturation are read from the model on every paint, so the track follows them
     * whenever the slider is repainted.
     */
    private Color[] buildColorsList() {
        float hue = model.getHue();
        float saturation = model.getSaturation();

        return new Color[]{Color.getHSBColor(hue, saturation, 1), Color.getHSBColor(hue, saturation, 0)};
    }
}
