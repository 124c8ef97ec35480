/*
 * Checks ThemeLoader against the shipped dark and light themes and the custom theme file in the
 * working directory. It also checks that a fully transparent colour paints nothing on a canvas.
 * The theme test saves any existing custom file and writes a nearly empty one. It checks that the
 * missing custom values are filled from the dark theme, then resets the custom theme to light,
 * changes one colour, persists it and reloads. The finally block restores the earlier file or
 * deletes the one written, so the working directory is left as it was found.
 */
package com.fenvetro.dxchartpro.theme;

import com.fenvetro.dxchartpro.swing.tools.SwingCanvas;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import org.junit.jupiter.api.Test;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ThemeLoaderTest {
    /** ThemeLoader reads and writes the custom theme in the working directory. */
    private static final Path CUSTOM_THEME = Path.of("custom-theme.json");

    @Test
    void loadsShippedThemesFillsCustomFromDarkAndReadsBackSavedCustom() throws IOException {
        byte[] earlier = Files.exists(CUSTOM_THEME) ? Files.readAllBytes(CUSTOM_THEME) : null;
        try {
            // The layout is empty, so each custom colour read below must come from the dark theme.
            Files.writeString(CUSTOM_THEME, "{\"themeType\":\"CUSTOM\",\"layout\":{}}");
            // instantiate runs before the first initThemes; initThemes is called again later to
            // reload the themes from disk.
            ThemeLoader.instantiate();
            ThemeLoader.initThemes();
            Theme dark = ThemeLoader.getThemeByType(ThemeType.DARK);
            Theme light = ThemeLoader.getThemeByType(ThemeType.LIGHT);
            assertEquals(ChartColor.valueOf(19, 19, 19), dark.getChartBackgroundColor());
            assertEquals(ChartColor.valueOf(255, 255, 255), light.getChartBackgroundColor());
            assertEquals(80, dark.getZoomBackgroundColor().getAlpha());
            assertEquals(45, dark.getPalette().getPaletteSize());

            Theme custom = ThemeLoader.getThemeByType(ThemeType.CUSTOM);
            assertEquals(dark.getEarningsLineColor(), custom.getEarningsLineColor());
            assertEquals(dark.getComboBoxDisabledColor(), custom.getComboBoxDisabledColor());

            ThemeLoader.resetCustomThemeToLight();
            ThemeLoader.getThemeByType(ThemeType.CUSTOM).setUpTickColor(ChartColor.valueOf(1, 2, 3));
            ThemeLoader.persistCustomTheme();
            // Reloading reads the file just written, so the changed up-tick colour must survive
            // the round trip while the other colours keep the values from the light reset.
            ThemeLoader.initThemes();
            custom = ThemeLoader.getThemeByType(ThemeType.CUSTOM);
            assertEquals(ChartColor.valueOf(1, 2, 3), custom.getUpTickColor());
            assertEquals(ChartColor.valueOf(187, 214, 245), custom.getTabSelectedBackgroundColor());
            assertEquals(light.getChartBackgroundColor().toColor(), custom.getChartBackgroundColor().toColor());
        } finally {
            if (earlier != null) {
                Files.write(CUSTOM_THEME, earlier);
            } else {
                Files.deleteIfExists(CUSTOM_THEME);
            }
        }
    }

    @Test
    void aFullyTransparentColourPaintsNothing() {
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        SwingCanvas canvas = new SwingCanvas(image.createGraphics(), 1, 1);
        canvas.setColor(ChartColor.valueOf(255, 0, 0).createTransparentColor(0));
        canvas.fillRect(0, 0, 1, 1);
        // A new ARGB image starts with every pixel at 0, so a result of 0 means the fill changed
        // nothing.
        assertEquals(0, image.getRGB(0, 0));
    }
}
