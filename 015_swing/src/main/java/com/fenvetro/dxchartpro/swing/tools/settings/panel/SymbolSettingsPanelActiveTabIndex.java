/*
 * Fixed zero-based tab positions, matching the order in which SymbolSettingsPanel.buildTabs adds
 * tabs; EVENTS is 4.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

/**
 * Enumerator for Chart setting panels final identifiers
 *
 */
public enum SymbolSettingsPanelActiveTabIndex {
    LAYOUT(0),
    CHART(1),
    THEMES(2),
    SESSIONS(3),
    EVENTS(4);

    private int tabIndex;

    SymbolSettingsPanelActiveTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }
}
