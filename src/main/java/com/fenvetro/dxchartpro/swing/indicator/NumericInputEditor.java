/*
 * Edits a Double or Integer input with a spinner whose model holds BigDecimal. A converter chosen
 * from the input's type maps values into BigDecimal for the model and back to the input's type on
 * read; a null spinner value reads as the last value set. Positive-integer inputs get a minimum of
 * 1, kept both by the model and by clamping in the change listener. A temporary focus loss commits
 * typed text when the field's focus-lost behavior allows it.
 */
package com.fenvetro.dxchartpro.swing.indicator;

import com.fenvetro.dxchartpro.indicator.api.IndicatorInputEditor;
import com.fenvetro.dxchartpro.indicator.api.NumericIndicatorInputDescription;
import com.fenvetro.dxchartpro.indicator.api.PositiveIntegerIndicatorInputDescription;
import com.fenvetro.dxchartpro.swing.util.TooltipUtils;
import com.fenvetro.dxpro.ui.swing.control.spinner.DxSpinner;
import com.fenvetro.dxpro.ui.swing.control.spinner.DxSpinnerUtils;
import com.fenvetro.dxpro.ui.swing.control.spinner.NullableSpinnerNumberModel;
import com.google.common.base.Converter;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class NumericInputEditor<M extends Number & Comparable<M>> extends IndicatorInputEditor<M, Component> {
	/**
	 * BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1 rather than its binary
	 * expansion. The reverse direction uses doubleValue.
	 */
	private static final Converter<Number, BigDecimal> DOUBLE_CONVERTER = Converter.from(
			number -> BigDecimal.valueOf(Objects.requireNonNull(number, "number").doubleValue()),
			BigDecimal::doubleValue);

	/**
	 * intValue truncates in both directions: 2.7 becomes 2.
	 */
	private static final Converter<Number, BigDecimal> INTEGER_CONVERTER = Converter.from(
			number -> BigDecimal.valueOf(Objects.requireNonNull(number, "number").intValue()),
			BigDecimal::intValue);

	private final JSpinner spinner;
	private final Converter<Number, BigDecimal> converter;
	/**
	 * Holds the last value passed to setEditorValue, which getEditorValue returns while the
	 * spinner holds null.
	 */
	private M defaultValue;

	public NumericInputEditor(NumericIndicatorInputDescription<M> description) {
		converter = chooseConverter(description);

		// A Guava Converter maps null to null, so a missing minimum or maximum stays null, while a
		// null step size fails at requireNonNull.
		SpinnerNumberModel model = new NullableSpinnerNumberModel(
				NullableSpinnerNumberModel.BIG_DECIMAL_DELEGATE,
				converter.convert(description.getDefaultValue()),
				converter.convert(description.getMinimumValue()),
				converter.convert(description.getMaximumValue()),
				Objects.requireNonNull(converter.convert(description.getStepSize())));

		if (description instanceof PositiveIntegerIndicatorInputDescription) {
			// Positive-integer inputs get a lower bound of 1, whatever minimum the description
			// gives.
			model.setMinimum(converter.convert(1));
		}

		spinner = new DxSpinner(model);
		// If no text field is found, the column width and the focus-loss commit are both skipped.
		Optional.ofNullable(DxSpinnerUtils.getTextField(spinner)).ifPresent(textField -> {
			textField.setColumns(description.getColumns());
			commitEditOnFocusLost(textField);
		});

		spinner.setToolTipText(TooltipUtils.prepareToolTip(description.getDescription()));

		// The default is set before the change listener is added, so construction does not end
		// editing; it also fills defaultValue.
		setEditorValue(description.getDefaultValue());
		spinner.addChangeListener(e -> {
			stopEditing();
			if (description instanceof PositiveIntegerIndicatorInputDescription) {
				JSpinner jSpinner = (JSpinner) e.getSource();
				BigDecimal value = (BigDecimal) jSpinner.getValue();
				BigDecimal minValue = BigDecimal.valueOf(1);

				// stopEditing has already run with the unclamped value. For a value of 0, setting
				// 1 fires this listener again, ending editing a second time with 1, and then stops
				// because 1 is not below the minimum.
				if (value != null && minValue.compareTo(value) > 0) {
					jSpinner.setValue(minValue);
				}
			}
		});
	}

	@Override
	public Component getComponent() {
		return spinner;
	}

	@Override
	public M getEditorValue() {
		BigDecimal editorValue = (BigDecimal) spinner.getValue();
		// A null spinner value returns the last value set rather than null. Any other value is
		// converted back through the reverse converter, for example BigDecimal 14 to Integer 14.
		return editorValue == null ? defaultValue : (M) converter.reverse().convert(editorValue);
	}

	@Override
	public void setEditorValue(Object value) {
		@SuppressWarnings("unchecked")
		M number = (M) value;
		// The value is remembered so that a later null spinner value reads back as this number.
		defaultValue = number;
		BigDecimal decimalValue = converter.convert(number);
		spinner.setValue(decimalValue);
	}

	private static void commitEditOnFocusLost(JFormattedTextField textField) {
		textField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				boolean tryToCommit;
				switch (textField.getFocusLostBehavior()) {
					case JFormattedTextField.COMMIT:
					case JFormattedTextField.COMMIT_OR_REVERT:
						tryToCommit = true;
						break;
					default:
						tryToCommit = false;
						break;
				}
				// Only temporary focus losses are handled here, and only when the field's
				// focus-lost behavior is COMMIT or COMMIT_OR_REVERT.
				if (e.isTemporary() && tryToCommit) {
					try {
						// Unparsable text throws ParseException, which is ignored: the text stays
						// and the spinner value does not change.
						textField.commitEdit();
					} catch (ParseException ignored) {
					}
				}
			}
		});
	}

	private static Converter<Number, BigDecimal> chooseConverter(NumericIndicatorInputDescription<?> description) {
		Class<?> valueType = description.getType();
		// Only Double, double, Integer and int are accepted. Any other type, such as Long, makes
		// the constructor throw UnsupportedOperationException.
		if (valueType.equals(Double.class) || valueType.equals(double.class)) {
			return DOUBLE_CONVERTER;
		} else if (valueType.equals(Integer.class) || valueType.equals(Integer.TYPE)) {
			return INTEGER_CONVERTER;
		}
		throw new UnsupportedOperationException(String.format("Unsupported value type %s", valueType));
	}
}
