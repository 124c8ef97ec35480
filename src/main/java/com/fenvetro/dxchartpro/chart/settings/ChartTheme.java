/*
 * Records the selected theme type and applies it through a ThemeLoader that the whole class
 * shares. The starting type is the theme the loader reports as current. The one-argument setter
 * always refreshes the look and feel, and the two-argument setter lets the caller skip that
 * refresh.
 */
package com.fenvetro.dxchartpro.chart.settings;

import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeType;

public class ChartTheme {

    private static final ThemeLoader themeLoader = ThemeLoader.instantiate();
    private ThemeType currentThemeType = ThemeLoader.getCurrentTheme().getThemeType();

    public void setCurrentThemeType(ThemeType themeType) {
        setCurrentThemeType(themeType, true);
    }

    public void setCurrentThemeType(ThemeType themeType, boolean shouldRepaint) {
        this.currentThemeType = themeType;
        themeLoader.setCurrentTheme(ThemeLoader.getThemeByType(themeType));
        if (shouldRepaint) {
            ThemeLookAndFeel.update();
        }
    }

    public ThemeType getCurrentThemeType() {
        return currentThemeType;
    }
}
