/*
 * Loads the shipped base styles and checks four of their values: the theme font family and size,
 * the text model's default icon value and the info box opacity.
 */
package com.fenvetro.dxchartpro.theme.styles;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BaseStylesParserTest {

    @Test
    void readsShippedStyles() {
        BaseStylesParser styles = BaseStylesParser.instantiate();
        assertEquals("Dialog", styles.THEME_FONT_FAMILLY);
        assertEquals(12, styles.THEME_FONT_SIZE);
        assertEquals("T", styles.TEXT_MODEL_DEFAULT_ICON_VALUE);
        assertEquals(220, styles.INFOBOX_OPACITY);
    }
}
