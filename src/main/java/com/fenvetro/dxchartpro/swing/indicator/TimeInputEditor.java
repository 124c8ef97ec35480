/*
 * Wraps a Swing date spinner with a right-aligned HH_MM editor and tooltips on both the spinner
 * and its text field. The constructor installs the editor before setToolTips, because that method
 * reads the text field of the current editor. It sets the description's default value last.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.indicator.api.IndicatorInputEditor;
import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;
import com.fenvetro.dxchartpro.indicator.api.TimeIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DateTimePatternConstants;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSpinnerFactory;
import com.fenvetro.dxchartpro.swing.util.TooltipUtils;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;

/**
 * Edits a time-of-day input with a spinner formatted as hours and minutes; every spinner change
 * ends editing. The value is a Date on a fixed day in the JVM default zone, of which callers keep
 * the local time.
 */
public class TimeInputEditor extends IndicatorInputEditor<Date, JComponent> {
	/**
	 * Null bounds leave the value unbounded. Calendar.MINUTE is the field the arrows step when no
	 * field is selected in the editor.
	 */
	private final JSpinner spinner =
			DxJSpinnerFactory.createJSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.MINUTE));

	public TimeInputEditor(TimeIndicatorInputDescription description) {
		JSpinner.DefaultEditor timeEditor = new JSpinner.DateEditor(spinner, DateTimePatternConstants.HH_MM);
		timeEditor.getTextField().setHorizontalAlignment(SwingConstants.RIGHT);
		spinner.setEditor(timeEditor);
		// Any value change calls stopEditing, including a setValue made from setEditorValue.
		spinner.addChangeListener(e -> stopEditing());
		setToolTips(description);
		setEditorValue(description.getDefaultValue());
	}

	@Override
	public JComponent getComponent() {
		return spinner;
	}

	@Override
	public Date getEditorValue() {
		return (Date) spinner.getValue();
	}

	@Override
	public void setEditorValue(Object value) {
		// Only LocalTime is accepted, as DateInputEditor accepts only LocalDate.
		if (value instanceof LocalTime) {
			LocalTime time = (LocalTime) value;
			// Puts the time on LocalDate.EPOCH in the JVM default zone: 09:30 becomes 09:30 local
			// on that day, so reading the Date back in the same zone gives 09:30 again.
			spinner.setValue(Date.from(time.atDate(LocalDate.EPOCH).atZone(ZoneId.systemDefault()).toInstant()));
		}
	}

	private void setToolTips(IndicatorMetadata description) {
		// Joins the description and the spinner label with an HTML line break, and trims the whole
		// string before prepareToolTip.
		String toolTipText = TooltipUtils.prepareToolTip((description.getDescription() + "<br>" +
				L10N.getMessage(IndicatorsMessageBundle.TIME_SPINNER) + " " + DateTimePatternConstants.HH_MM).trim());
		((DefaultEditor) spinner.getEditor()).getTextField().setToolTipText(toolTipText);
		// Also set on the spinner itself, so the tooltip appears over the whole component and not
		// only over its text field.
		spinner.setToolTipText(toolTipText);
	}
}
