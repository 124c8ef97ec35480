package com.fenvetro.dxchartpro.swing.ui.databox;

import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.ui.databox.infobox.FoldableInfoDataBox;
import com.fenvetro.dxchartpro.swing.ui.databox.infobox.InfoDataBox;
import com.fenvetro.dxchartpro.swing.ui.databox.line.LineDataBox;

/**
 * Forms of the data box: a line at the top of the subgraph, an infobox following the mouse and an
 * infobox fixed in the corner that can be folded.
 */
public enum DataBoxMode {
    LINE {
        @Override
        public DataBoxView createView(InfoboxSettings settings) {
            return new LineDataBox();
        }
    },
    INFOBOX {
        @Override
        public DataBoxView createView(InfoboxSettings settings) {
            return new InfoDataBox();
        }
    },
    /**
     * Only this form uses the infobox settings.
     */
    FIXED_INFOBOX {
        @Override
        public DataBoxView createView(InfoboxSettings settings) {
            return new FoldableInfoDataBox(settings);
        }
    };

    /**
     * Returns a new view on each call; DataBoxController keeps one view per mode.
     */
    public abstract DataBoxView createView(InfoboxSettings settings);
}
