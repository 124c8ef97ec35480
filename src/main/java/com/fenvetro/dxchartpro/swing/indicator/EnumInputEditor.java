/*
 * Edits an enum-valued indicator input through a combo box whose items come from the input
 * description. When the indicator package equals StringUtils.getDxStudiesPackageName() ignoring
 * case, constants named VWAP are left out of the choices. The editor value is simply the box's
 * selected item, and every action event from the box ends editing.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.indicator.api.EnumIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputEditor;
import com.fenvetro.dxchartpro.swing.util.TooltipUtils;
import com.fenvetro.dxchartpro.util.StringUtils;

import java.util.Collection;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Input editor for {@link com.fenvetro.dxchartpro.indicator.api.EnumIndicatorInputDescription EnumIndicatorInputDescription} instances
 */
public class EnumInputEditor<M extends Enum<M>> extends IndicatorInputEditor<M, JComboBox<M>> {
    private final JComboBox<M> combobox = new JComboBox<>();

    public EnumInputEditor(EnumIndicatorInputDescription<M> description, String indicatorPackage) {
        combobox.setToolTipText(TooltipUtils.prepareToolTip(description.getDescription()));
        Collection<M> enumValues = collectEnumValues(description, indicatorPackage);
        combobox.setModel(new DefaultComboBoxModel<>(new Vector<>(enumValues)));
        combobox.setSelectedItem(description.getDefaultValue());
        // Registered after the default is selected, so building the editor does not itself call
        // stopEditing, while later selections do.
        combobox.addActionListener(e -> stopEditing());
    }

    private Collection<M> collectEnumValues(EnumIndicatorInputDescription<M> description, String indicatorPackage) {
        Collection<M> results = description.getValues();
        // A null indicatorPackage never matches, so the full value list from the description is
        // kept.
        if (StringUtils.getDxStudiesPackageName().equalsIgnoreCase(indicatorPackage)) {
            results = description.getValues().stream()
                .filter(pt -> !"VWAP".equalsIgnoreCase(pt.name())).
                    collect(Collectors.toList());
        }
        return results;
    }

    @Override
    public JComboBox<M> getComponent() {
        return combobox;
    }

    @Override
    public M getEditorValue() {
        //noinspection unchecked
        return (M) combobox.getSelectedItem();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setEditorValue(Object value) {
        // The action listener is already attached at this point, so a programmatic selection can
        // also end editing.
        combobox.setSelectedItem(value);
    }
}
