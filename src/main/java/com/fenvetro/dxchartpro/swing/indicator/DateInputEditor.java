/*
 * Edits a date input with a spinner formatted year-month-day and right-aligned. Its tooltip joins
 * the description, a localized hint and the pattern. Values come out as Date, but only LocalDate
 * values are accepted in, converted to the start of that day in the system zone.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.indicator.api.DateIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputEditor;
import com.fenvetro.dxchartpro.indicator.api.IndicatorMetadata;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DateTimePatternConstants;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSpinnerFactory;
import com.fenvetro.dxchartpro.swing.util.TooltipUtils;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

public class DateInputEditor extends IndicatorInputEditor<Date, JComponent> {
	private final JSpinner spinner = DxJSpinnerFactory.createJSpinner(new SpinnerDateModel());

	public DateInputEditor(DateIndicatorInputDescription description) {
		// The date editor must be installed before setToolTips, which reads the text field of
		// whatever editor the spinner currently has.
		spinner.setEditor(buildEditor());
		spinner.addChangeListener(e -> stopEditing());
		setToolTips(description);
		// If the default is a LocalDate that differs from the spinner's current value, setting it
		// fires the change listener added above and so ends editing.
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
		// Any other type, including Date and null, is ignored, and the spinner keeps its value.
		if (value instanceof LocalDate) {
			LocalDate currentDate = (LocalDate) value;
			// The day becomes midnight in the JVM's default time zone, so the stored instant
			// depends on that zone.
			Date date = Date.from(currentDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
			spinner.setValue(date);
		}
	}

	@NotNull
	private DefaultEditor buildEditor(){
		JSpinner.DefaultEditor timeEditor = new JSpinner.DateEditor(spinner, DateTimePatternConstants.YYYYDASHMMDASHDD);
		timeEditor.getTextField().setHorizontalAlignment(SwingConstants.RIGHT);
		return timeEditor;
	}

	private void setToolTips(IndicatorMetadata description) {
		String toolTipText = buildToolTipText(description);
		((DefaultEditor) spinner.getEditor()).getTextField().setToolTipText(toolTipText);
		// The tooltip is set on both the text field and the spinner, so hovering over either shows
		// it.
		spinner.setToolTipText(toolTipText);
	}

	private static String buildToolTipText(IndicatorMetadata description) {
		// The description and the hint are joined with an HTML line break, and surrounding
		// whitespace is trimmed before TooltipUtils formats the text.
		return TooltipUtils.prepareToolTip((
				description.getDescription() + "<br>" +
						L10N.getMessage(IndicatorsMessageBundle.DATE_SPINNER) + " " +
						DateTimePatternConstants.YYYYDASHMMDASHDD).trim());
	}
}
