/*
 * Shows an enum input as a combo box that carries the description as its tooltip. Its items come
 * from the description and may be filtered by indicator package. The default is preselected, and
 * each action event from the box ends editing.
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

public class EnumInputEditor<M extends Enum<M>> extends IndicatorInputEditor<M, JComboBox<M>> {
	private final JComboBox<M> combobox = new JComboBox<>();

	public EnumInputEditor(EnumIndicatorInputDescription<M> description, String indicatorPackage) {
		combobox.setToolTipText(TooltipUtils.prepareToolTip(description.getDescription()));

		Collection<M> enumValues = collectEnumValues(description, indicatorPackage);
		combobox.setModel(new DefaultComboBoxModel<>(new Vector<>(enumValues)));
		combobox.setSelectedItem(description.getDefaultValue());

		// The listener is added after the default is selected, so building the editor does not end
		// editing. JComboBox.setSelectedItem fires an action event, so later setEditorValue calls
		// can end editing.
		combobox.addActionListener(e -> stopEditing());
	}

	private Collection<M> collectEnumValues(EnumIndicatorInputDescription<M> description, String indicatorPackage) {
		Collection<M> results = description.getValues();
		// The package name is compared ignoring case. For the studies package, the constant named
		// VWAP is dropped: values A, VWAP, B give A, B. Any other package gets the description's
		// collection unchanged.
		if (StringUtils.DX_STUDIES_PACKAGE_NAME.equalsIgnoreCase(indicatorPackage)) {
			results = description.getValues().stream()
				.filter(pt -> !"VWAP".equalsIgnoreCase(pt.name()))
				.collect(Collectors.toList());
		}
		return results;
	}

	@Override
	public JComboBox<M> getComponent() {
		return combobox;
	}

	@Override
	public M getEditorValue() {
		return (M) combobox.getSelectedItem();
	}

	@Override
	public void setEditorValue(Object value) {
		// On a non-editable combo box, a value not among the items (such as a filtered-out
		// constant) leaves the selection as it was.
		combobox.setSelectedItem(value);
	}
}
