/*
 * Checks that a StudyModel filled by assignFrom from a VolumeModel still notifies its own
 * listeners when a copied plot setting changes, even though the copy was built with no settings of
 * its own.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.volume.VolumeModel;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.IndicatorAttribute;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class TunableIndicatorModelTest {

    @Test
    void settingsCopiedIntoAModelWithoutSettingsStillReachIt() {
        StudyModel copy = new StudyModel();
        copy.assignFrom(new VolumeModel("volume", "Volume", "", IndicatorAttribute.ON_VOLUME));
        List<IndicatorEvent> events = new ArrayList<>();
        copy.addModelListener(events::add);

        // Any plot setting the copy received will do; a width change must reach the copy's
        // listener as exactly one REPAINT.
        copy.getPlotsSettings().values().iterator().next().setWidth(3);

        assertEquals(List.of(IndicatorEvent.REPAINT), events);
    }
}
