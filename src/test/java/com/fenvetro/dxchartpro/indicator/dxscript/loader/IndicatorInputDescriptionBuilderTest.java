/*
 * Checks that building an input from an enum default lists every constant of the enum, in
 * declaration order, even when the default constant has its own class body.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenvetro.dxchartpro.indicator.api.EnumIndicatorInputDescription;
import java.util.List;
import org.junit.jupiter.api.Test;

class IndicatorInputDescriptionBuilderTest {

    /**
     * FAST overrides factor, so FAST.getClass() is an anonymous subclass rather than Mode, and
     * getEnumConstants on that class gives null; getDeclaringClass still gives Mode.
     */
    enum Mode {
        FAST {
            @Override
            int factor() {
                return 2;
            }
        },
        SLOW;

        int factor() {
            return 1;
        }
    }

    @Test
    void enumDefaultWithItsOwnBodyListsAllConstants() {
        EnumIndicatorInputDescription<?> input = (EnumIndicatorInputDescription<?>)
            new IndicatorInputDescriptionBuilder("mode", "Mode", "", "")
                .setDefaultValue(Mode.FAST)
                .build();
        // List.copyOf turns whatever collection getValues returns into a list, so both contents
        // and declaration order are compared.
        assertEquals(List.of(Mode.FAST, Mode.SLOW), List.copyOf(input.getValues()));
    }
}
