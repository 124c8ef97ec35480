/*
 * Supplies a price and color for a price-axis bubble, or null.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis

interface PriceAxisBubble {
    fun getValue(): PriceAxisBubbleValue?
}
