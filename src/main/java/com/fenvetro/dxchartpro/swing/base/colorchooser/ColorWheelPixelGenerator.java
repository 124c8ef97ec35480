/*
 * Precomputes each pixel's hue, saturation and alpha for a square of the given diameter around its
 * center. It then fills an ARGB pixel array from those tables at the current brightness. The
 * tables are built once in the constructor. getPixels recomputes colors on every call but reuses
 * and returns the same array.
 */
package com.fenvetro.dxchartpro.swing.base.colorchooser;

import java.awt.Color;

import static java.lang.Math.PI;
import static java.lang.Math.atan2;
import static java.lang.Math.min;
import static java.lang.Math.sqrt;

public class ColorWheelPixelGenerator {
    private final int diameter;
    private final int[] pixels;

    private float brightness = 1;

    private float[] hues;
    private float[] saturations;
    private int[] alphas;

    public ColorWheelPixelGenerator(int diameter) {
        this.diameter = diameter;
        pixels = new int[diameter * diameter];
        generateLookupTables();
    }

    /**
     * Leaves a 2-pixel margin for the blended edge, so a diameter of 200 gives a radius of 98.
     */
    public int getRadius() {
        return diameter / 2 - 2;
    }

    public float getHue(int x, int y) {
        return hues[y * diameter + x];
    }

    public float getSaturation(int x, int y) {
        return saturations[y * diameter + x];
    }

    private void generateLookupTables() {
        int length = pixels.length;

        saturations = new float[length];
        hues = new float[length];
        alphas = new int[length];

        float radius = getRadius();
        // blend is the 2-pixel margin as a fraction of the radius: 2/98, about 0.0204, for radius
        // 98.
        float blend = (radius + 2) / radius - 1;

        int cx = diameter / 2;
        int cy = diameter / 2;

        for (int x = 0; x < diameter; x++) {
            int kx = x - cx;
            int squarekx = (kx * kx);

            for (int y = 0; y < diameter; y++) {
               int ky = cy - y;

                int index = x + y * diameter;

                // Saturation is the distance from the center over the radius, so it exceeds 1
                // outside the disc.
                saturations[index] = (float) sqrt(squarekx + ky * ky) / radius;

                if (saturations[index] > 1) {
                    // Outside the disc, alpha fades linearly from 255 at the edge to 0 at radius +
                    // 2, and saturation is clamped to 1. At radius 98 and distance 99, the excess
                    // is about 0.0102, roughly half of blend, so alpha is about 127.
                    alphas[index] = (int) ((blend - min(blend, saturations[index] - 1)) * 255 / blend) << 24;
                    saturations[index] = 1;
                } else
                    alphas[index] = 0xFF << 24;

                // atan2 divided by 2*PI gives hues from -0.5 to 0.5. Color.HSBtoRGB uses only the
                // fractional part, so negative hues wrap around. Fully transparent pixels keep hue
                // 0.
                if (alphas[index] != 0)
                    hues[index] = (float) (atan2(ky, kx) / PI / 2);
            }
        }
    }

    /**
     * Only stored here; it takes effect on the next getPixels call.
     */
    public void setBrightness(float newValue) {
        brightness = newValue;
    }

    public void generateColorWheel() {
        for (int index = 0; index < pixels.length; index++) {
            // & binds tighter than |, so the RGB bits are masked before the alpha is OR-ed in.
            // Transparent pixels are skipped and keep the array's default 0.
            if (alphas[index] != 0)
                pixels[index] = alphas[index] | 0x00ffffff & Color.HSBtoRGB(hues[index], saturations[index], brightness);
        }
    }

    public int[] getPixels() {
        generateColorWheel();
        return pixels;
    }

    public int getDiameter() {
        return diameter;
    }
}
