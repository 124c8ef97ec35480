/*
 * Checks that TriangleMapper carries a triangle's background highlighter through mapping to its
 * DTO and back unchanged.
 */
package com.fenvetro.dxchartpro.configuration.chart.mapper.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.HighlighterModel;
import com.fenvetro.dxchartpro.drawing.TriangleModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageProvider.DxL10NMessageProvider;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import org.junit.jupiter.api.Test;

class TriangleMapperTest {
    static {
        // Sets an English message provider before any model in this class is built.
        L10N.setMessageProvider(new DxL10NMessageProvider("en"));
    }

    @Test
    void triangleBackgroundTravelsAsTheDtoHighlighter() {
        ChartSettings settings = new ChartConfiguration().getChartSettings();
        TriangleModel triangle = new TriangleModel(settings);
        // Enabled, 60 and an exact colour, so any field lost or altered in mapping breaks the
        // equality check.
        HighlighterModel background = new HighlighterModel(true, 60, ChartColor.valueOf(10, 20, 30));
        triangle.setBackground(background);

        TriangleMapper mapper = new TriangleMapper(settings);
        // One mapper built on the same settings maps both ways; the loaded background must equal
        // the original.
        TriangleModel loaded = mapper.mapDtoToEntity(mapper.mapEntityToDto(triangle));

        assertEquals(background, loaded.getBackground());
    }
}
