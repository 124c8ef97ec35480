/*
 * Loads the shipped styles and uses reflection to list every public String field whose value is
 * the text "null", which marks a style not found; the list must be empty.
 */
package com.fenvetro.dxchartpro.swing.base.styles;

import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class StylesParserTest {
    @Test
    void everyStringStyleIsFoundInTheShippedStyles() throws IllegalAccessException {
        StylesParser styles = StylesParser.instantiate();
        List<String> missing = new ArrayList<>();
        for (Field field : StylesParser.class.getFields()) {
            if (field.getType() == String.class && "null".equals(field.get(styles))) {
                missing.add(field.getName());
            }
        }
        assertEquals(List.of(), missing);
        assertEquals(2, styles.PARAMETER_PANEL_GRID_LAYOUT_COLS);
    }
}
