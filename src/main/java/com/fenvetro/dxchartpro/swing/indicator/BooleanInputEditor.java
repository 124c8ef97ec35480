/*
 * Edits a boolean input with a check box that starts at the default, shows the description as its
 * tooltip, and ends editing on each change event.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.indicator.api.BooleanIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputEditor;
import com.fenvetro.dxchartpro.swing.util.TooltipUtils;

import javax.swing.JCheckBox;

public class BooleanInputEditor extends IndicatorInputEditor<Boolean, JCheckBox> {
	private final JCheckBox checkbox = new JCheckBox();

	public BooleanInputEditor(BooleanIndicatorInputDescription description) {
		checkbox.setToolTipText(TooltipUtils.prepareToolTip(description.getDescription()));
		checkbox.setSelected(description.getDefaultValue());

		// Change events come from the button model, so rollover and press fire them as well as
		// selection. The listener is added after the default is set, so construction does not end
		// editing.
		checkbox.addChangeListener(e -> stopEditing());
	}

	@Override
	public JCheckBox getComponent() {
		return checkbox;
	}

	@Override
	public Boolean getEditorValue() {
		return checkbox.isSelected();
	}

	@Override
	public void setEditorValue(Object value) {
		// A null value fails on unboxing with a NullPointerException.
		checkbox.setSelected((Boolean) value);
	}
}
