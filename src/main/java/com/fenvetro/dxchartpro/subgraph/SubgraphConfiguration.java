package com.fenvetro.dxchartpro.subgraph;

/**
 * Layout settings of a subgraph: its height in pixels, or null when not set.
 */
public class SubgraphConfiguration {
    private Integer subgraphHeight;

    public Integer getSubgraphHeight() {
        return subgraphHeight;
    }

    /**
     * Null clears the height; no range check is made on the value.
     */
    public void setSubgraphHeight(Integer subgraphHeight) {
        this.subgraphHeight = subgraphHeight;
    }
}
