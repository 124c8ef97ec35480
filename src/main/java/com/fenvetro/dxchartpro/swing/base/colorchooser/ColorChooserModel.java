/*
 * Keeps the colour in HSB form so that hue with saturation and brightness can be changed
 * separately. RGB is converted only in getColor and setColor.
 */
package com.fenvetro.dxchartpro.swing.base.colorchooser;

import com.fenvetro.dxchartpro.base.BaseEvent;
import com.fenvetro.dxchartpro.base.BaseModel;

import java.awt.Color;

/**
 * Colour of a color chooser held as hue, saturation and brightness (each 0..1); every change is
 * reported to the listeners.
 */
public class ColorChooserModel extends BaseModel<ColorChooserEventEnum, BaseEvent<ColorChooserEventEnum>> {
    private float hue;
    private float saturation;
    /**
     * Brightness starts at 1, so with hue and saturation at 0 the initial colour is white rather
     * than black.
     */
    private float brightness = 1;

    public Color getColor() {
        return Color.getHSBColor(hue, saturation, brightness);
    }

    public void setColor(Color color) {
        // RGBtoHSB allocates the array when given null. Alpha is dropped, so getColor always
        // returns an opaque colour.
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        hue = hsb[0];
        saturation = hsb[1];
        brightness = hsb[2];
        fireModelChanged(new BaseEvent<>(ColorChooserEventEnum.COLOR));
    }

    public float getHue() {
        return hue;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setHueAndSaturation(float hue, float saturation) {
        this.hue = hue;
        this.saturation = saturation;
        fireModelChanged(new BaseEvent<>(ColorChooserEventEnum.COLOR));
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        // Fires BRIGHTNESS rather than COLOR, so listeners can tell a brightness change from a hue
        // or saturation change.
        fireModelChanged(new BaseEvent<>(ColorChooserEventEnum.BRIGHTNESS));
    }
}
