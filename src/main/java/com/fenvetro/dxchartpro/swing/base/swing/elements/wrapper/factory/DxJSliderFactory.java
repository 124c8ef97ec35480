/*
 * Creates sliders painted by ThemeSliderUI and registered with the theme for background color.
 */
package com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory;

import com.fenvetro.dxchartpro.swing.theme.ui.ThemeSliderUI;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;

import java.awt.Adjustable;

import javax.swing.JSlider;

public class DxJSliderFactory {

    public static JSlider createJSlider(int min, int max, int defaultValue) {
        return createJSlider(Adjustable.HORIZONTAL, min, max, defaultValue);
    }


    public static JSlider createJSlider(int orientation, int min, int max, int defaultValue) {
        // JSlider's constructor calls updateUI, so the custom UI and the theme registration are in
        // place at construction. Each later updateUI, such as after a look-and-feel switch,
        // installs a new ThemeSliderUI and registers the slider again. The values must satisfy min
        // <= defaultValue <= max, or the model throws IllegalArgumentException.
        return new JSlider(orientation, min, max, defaultValue) {
            @Override
            public void updateUI() {
                setUI(new ThemeSliderUI(this));
                ThemeLookAndFeel.addComponent(
                        ThemeLookAndFeelComponentType.APP_BACKGROUND,
                        this
                );
            }
        };
    }

    private DxJSliderFactory() {
    }
}
