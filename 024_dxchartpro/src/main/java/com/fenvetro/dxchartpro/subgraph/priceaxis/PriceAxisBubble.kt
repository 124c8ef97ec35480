/*
 * Declares one contract: turning a PriceAxisConverter into an optional bubble value.
 */
package com.fenvetro.dxchartpro.subgraph.priceaxis

interface PriceAxisBubble {
    fun getValue(converter: PriceAxisConverter): PriceAxisBubbleValue?
}
