/*
 * Tests capturing and restoring fields marked with OriginatorState on Originator classes. A
 * Memento from OriginatorHelper reports which groups changed since capture and puts their fields
 * back. DefaultStates resets an object to a registered default instance while leaving named groups
 * untouched.
 */
package com.fenvetro.dxchartpro.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

class OriginatorHelperTest {
    @Originator
    static class Shape {
        @OriginatorState(group = "STYLE")
        int width = 1;
        @OriginatorState(group = "COORDINATES")
        double price = 10;
        /**
         * Unmarked, so neither the memento nor restore looks at it.
         */
        int notState = 5;
    }

    @Originator
    static class Labels {
        @OriginatorState(group = "STYLE")
        String[] names = {"a", "b"};
    }

    @Test
    void revertsChangedGroups() {
        Shape shape = new Shape();
        Memento memento = OriginatorHelper.getState(shape);
        shape.width = 3;
        shape.notState = 7;
        // Of the marked fields only width changed, so STYLE alone is reported; the notState change
        // counts for nothing.
        assertEquals(Set.of("STYLE"), memento.getChangedGroups());
        memento.restore();
        assertEquals(1, shape.width);
        assertEquals(7, shape.notState);
        // After restore the fields match the capture again, so no group is reported.
        assertTrue(memento.getChangedGroups().isEmpty());
    }

    @Test
    void resetsToDefaultsKeepingExcludedGroups() {
        DefaultStates defaults = new DefaultStates();
        assertTrue(defaults.registerDefaultState(new Shape()));
        Shape shape = new Shape();
        shape.width = 4;
        shape.price = 20;
        // COORDINATES is excluded, so price keeps 20 while width returns to the default 1.
        assertTrue(defaults.resetToDefaults(shape, List.of("COORDINATES")));
        assertEquals(1, shape.width);
        assertEquals(20, shape.price);
    }

    @Test
    void restoresATypedArrayField() {
        Labels labels = new Labels();
        Memento memento = OriginatorHelper.getState(labels);
        // The field gets a new array rather than changed elements; restore must bring back the
        // original contents.
        labels.names = new String[] {"c"};
        memento.restore();
        assertArrayEquals(new String[] {"a", "b"}, labels.names);
    }
}
