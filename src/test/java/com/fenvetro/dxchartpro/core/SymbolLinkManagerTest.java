/*
 * Checks that SymbolLinkManager passes a symbol set on one chart to the other charts in its link
 * group only, and that a chart joining a group later takes the group's current symbol.
 */
package com.fenvetro.dxchartpro.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.LinkMode;
import org.junit.jupiter.api.Test;

class SymbolLinkManagerTest {
    /**
     * Records the last symbol pushed to it and stays null if none arrives.
     */
    static class Chart implements SymbolLinkClient {
        String symbol;

        @Override
        public void symbolChanged(String newSymbol) {
            symbol = newSymbol;
        }
    }

    @Test
    void handsSymbolToChartsOfTheSameGroupOnly() {
        Chart first = new Chart();
        Chart second = new Chart();
        Chart unlinked = new Chart();
        Chart otherGroup = new Chart();
        SymbolLinkManager.setGroup(first, LinkMode.GROUP1);
        SymbolLinkManager.setGroup(second, LinkMode.GROUP1);
        SymbolLinkManager.setGroup(unlinked, LinkMode.UNLINKED);
        SymbolLinkManager.setGroup(otherGroup, LinkMode.GROUP2);

        // Only second, also in GROUP1, receives IBM; the unlinked and GROUP2 charts stay null.
        SymbolLinkManager.setSymbol(first, "IBM");
        assertEquals("IBM", second.symbol);
        assertNull(unlinked.symbol);
        assertNull(otherGroup.symbol);

        // A chart joining the group takes the group's symbol.
        SymbolLinkManager.setGroup(otherGroup, LinkMode.GROUP1);
        assertEquals("IBM", otherGroup.symbol);
    }
}
