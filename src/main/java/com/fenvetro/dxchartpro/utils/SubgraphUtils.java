/*
 * Sets one height for every subgraph except the first and fires a layout event after each change.
 */
package com.fenvetro.dxchartpro.utils;

import com.fenvetro.dxchartpro.event.ConfigurationEvent;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;

public class SubgraphUtils {

    public static void setSubgraphModelsHeight(ChartConfiguration chartConfiguration, int height) {
        SubgraphModel[] subgraphModels = chartConfiguration.getSubgraphModels();

        // The loop starts at index 1, so the first model keeps its height; with one model or none,
        // nothing changes and no event fires.
        for (int i = 1; i < subgraphModels.length; i++) {
            subgraphModels[i].getSubgraphConfiguration().setSubgraphHeight(height);
            chartConfiguration.fireModelChanged(
                    new ConfigurationEvent(ConfigurationEvent.Type.SUBGRAPHS_LAYOUT)
            );
        }
    }
}
