/*
 * Checks that the colour chooser model keeps a colour as hue, saturation and brightness, rebuilds
 * the RGB colour from them, and reports one typed event for each setter call.
 */
package com.fenvetro.dxchartpro.swing.base.colorchooser;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ColorChooserModelTest {
    @Test
    void keepsColourAsHueSaturationBrightnessAndReportsEachChange() {
        ColorChooserModel model = new ColorChooserModel();
        List<ColorChooserEventEnum> events = new ArrayList<>();
        model.addModelListener(event -> events.add(event.getType()));

        model.setColor(new Color(200, 100, 50));
        assertEquals(new Color(200, 100, 50), model.getColor());
        // HSB brightness is the largest RGB channel over 255, here red's 200.
        assertEquals(200 / 255f, model.getBrightness(), 1e-6);

        model.setBrightness(0);
        assertEquals(Color.BLACK, model.getColor());
        model.setHueAndSaturation(1 / 3f, 1);
        model.setBrightness(1);
        // Hue one third with full saturation and brightness is pure green, 0, 255, 0.
        assertEquals(Color.GREEN, model.getColor());
        assertEquals(List.of(ColorChooserEventEnum.COLOR, ColorChooserEventEnum.BRIGHTNESS,
                ColorChooserEventEnum.COLOR, ColorChooserEventEnum.BRIGHTNESS), events);
    }
}
