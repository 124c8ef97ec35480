/*
 * Supplies every widget the indicators panel assembles: the search field, grouping and expand
 * check boxes, the list and tree pickers, the instance table and its row entities, add and clear
 * buttons, the empty placeholder and the per-indicator settings panel. Implementations decide how
 * these look; IndicatorsPanel only lays them out, wires the grouping toggle and switches
 * visibility.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.dialog;

import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.IndicatorItem;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.list.FilteredList;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.tree.IndicatorsTree;
import com.fenvetro.dxchartpro.swing.chart.indicators.settings.IndicatorSettingsPanel;
import com.fenvetro.dxchartpro.swing.table.EntityTableWrapper;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public interface IndicatorSettingsUIFactory {

    SearchField createSearchField();

    JCheckBox createGroupCheckbox();

    /**
     * Takes the tree that the check box works with; IndicatorsPanel creates the tree before
     * calling this.
     */
    JCheckBox createExpandGroupCheckbox(IndicatorsTree indicatorsTree);

    FilteredList<IndicatorItem> createIndicatorList();

    IndicatorsTree createIndicatorsTree();

    EntityTableWrapper<TunableIndicatorModelHolder<TunableIndicatorModel>> createIndicatorInstanceTable();

    TunableIndicatorModelHolder<TunableIndicatorModel> createTableEntity(StudyModel studyModel);

    JButton createAddButton();

    JButton createClearButton();

    JPanel createEmptyPanel();

    IndicatorSettingsPanel createIndicatorSettingsPanel(TunableIndicatorModel indicatorModel);
}
