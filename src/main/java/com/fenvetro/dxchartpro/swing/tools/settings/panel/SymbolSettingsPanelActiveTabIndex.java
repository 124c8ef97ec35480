/*
 * Names each settings tab with the position it has in buildTabs when every optional tab is shown.
 */
package com.fenvetro.dxchartpro.swing.tools.settings.panel;

public enum SymbolSettingsPanelActiveTabIndex {

    LAYOUT(0),
    CHART(1),
    THEMES(2),
    SESSIONS(3),
    SHORTCUTS(4),
    EVENTS(5);

    private int tabIndex;

    SymbolSettingsPanelActiveTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }
}
