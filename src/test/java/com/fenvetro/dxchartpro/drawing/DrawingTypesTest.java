/*
 * Checks the English titles of drawing types and modes, the change events and filtered constants
 * of EnumModelImpl, and that a cloned HighlighterModel keeps a colour separate from its original.
 */
package com.fenvetro.dxchartpro.drawing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetro.dxchartpro.drawing.settings.LabelPosition;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageProvider.DxL10NMessageProvider;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DrawingTypesTest {

    @BeforeAll
    static void english() {
        // The titles below are compared with English text, so the English provider must be set
        // first.
        L10N.setMessageProvider(new DxL10NMessageProvider("en"));
    }

    @Test
    void everyDrawingModeHasARemovableTypeNamedByItsPlural() {
        // A menu title equal to the constant name would mean no message was found for the mode;
        // each type must also be removable.
        for (DrawingMode mode : DrawingMode.values()) {
            InternalDrawingType type = new InternalDrawingType(mode);
            assertNotEquals(mode.name(), type.getMenuTitle(), mode.name());
            assertNotEquals(mode.name(), mode.getMenuTitle(), mode.name());
            assertTrue(type.removable());
        }
        assertEquals("Modified Schiff pitchforks", new InternalDrawingType(DrawingMode.MODIFIED_SCHIFF_PITCHFORK).getMessage());
        // A plain DrawingType built from the English plural compares equal to the internal type of
        // that mode.
        assertEquals(new DrawingType("Price levels"), new InternalDrawingType(DrawingMode.PRICE_LEVEL));
    }

    @Test
    void enumSettingListsFilteredConstantsAndTellsItsListeners() {
        EnumModelImpl<LabelPosition> model = new EnumModelImpl<>(LabelPosition.LEFT);
        List<DrawingEvent> events = new ArrayList<>();
        model.addModelListener(events::add);
        // Changing the value fires exactly one CHANGED event to the listener.
        model.setValue(LabelPosition.TOP);
        assertEquals(List.of(DrawingEvent.CHANGED), events);
        // getValues returns only the constants that the predicate accepts, here LEFT then RIGHT.
        assertArrayEquals(new LabelPosition[]{LabelPosition.LEFT, LabelPosition.RIGHT},
            model.getValues(p -> p == LabelPosition.LEFT || p == LabelPosition.RIGHT));
    }

    @Test
    void aCopiedFillKeepsItsOwnColour() throws CloneNotSupportedException {
        HighlighterModel fill = new HighlighterModel(true, 50, ChartColor.valueOf(255, 0, 0));
        HighlighterModel copy = fill.clone();
        // Only the copy's alpha changes, and the original must still report 50, so a change to the
        // copy must leave the original's colour as it was.
        copy.setAlpha(80);
        assertEquals(50, fill.getColor().getAlpha());
    }
}
