/*
 * Edits a string input with a text field that starts at the default and shows the description as
 * its tooltip. Editing ends on Enter and on every focus loss, temporary ones included.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.indicator.api.IndicatorInputEditor;
import com.fenvetro.dxchartpro.indicator.api.StringIndicatorInputDescription;
import com.fenvetro.dxchartpro.swing.util.TooltipUtils;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

public class StringInputEditor extends IndicatorInputEditor<String, JTextField> {
	private final JTextField input = new JTextField();

	public StringInputEditor(StringIndicatorInputDescription description) {
		input.setToolTipText(TooltipUtils.prepareToolTip(description.getDescription()));
		input.setText(description.getDefaultValue());
		// Enter ends editing here, and leaving the field ends it again through the focus listener
		// below.
		input.addActionListener(e -> stopEditing());

		input.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				stopEditing();
			}
		});
	}

	@Override
	public JTextField getComponent() {
		return input;
	}

	@Override
	public String getEditorValue() {
		return input.getText();
	}

	@Override
	public void setEditorValue(Object value) {
		// A null value throws NullPointerException. Other types are stored in their string form,
		// so Integer 5 becomes "5".
		input.setText(value.toString());
	}
}
