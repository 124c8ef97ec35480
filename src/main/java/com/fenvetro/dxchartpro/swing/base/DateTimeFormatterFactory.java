/*
 * Supplies the formatters a JFormattedTextField uses to turn text into a Date and back, using a
 * date, time or date-time pattern from the host's pattern provider, picked by the factory's
 * TypeOfFactory. Each getFormatter call reads the pattern from the provider again. Each parse or
 * format call builds its own SimpleDateFormat from the stored pattern string.
 */
package com.fenvetro.dxchartpro.swing.base;

import com.fenvetro.dxchartpro.DateTimePatternProvider;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JFormattedTextField;

public class DateTimeFormatterFactory extends JFormattedTextField.AbstractFormatterFactory {

	public static class DateTimeFormatter extends JFormattedTextField.AbstractFormatter  {
		private final SimpleDateFormat format;
		private final String dateTimePattern;

		public DateTimeFormatter(String dateTimePattern) {
			this.format = new SimpleDateFormat(dateTimePattern);
			this.dateTimePattern = dateTimePattern;
		}


		@Override
		public Object stringToValue(String text) throws ParseException {
			// Parsing starts at the beginning of the text and need not consume all of it;
			// unparseable text throws ParseException, which the field treats as an invalid edit.
			return new SimpleDateFormat(dateTimePattern).parse(text);
		}


        @Override
        public String valueToString(Object value) {
			// A null value (empty field) gives empty text; format(Object) accepts only a Date or
			// Number and throws IllegalArgumentException for anything else.
			if (value == null) {
				return "";
			}
			return new SimpleDateFormat(dateTimePattern).format(value);
		}

		public SimpleDateFormat getFormat() {
			return format;
		}
	}

	public enum TypeOfFactory {DATE, TIME, DATETIME}

	private TypeOfFactory typeOfFactory;

	public DateTimeFormatterFactory(TypeOfFactory typeOfFactory) {
		this.typeOfFactory = typeOfFactory;
	}

	@Override
	public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf) {
		return new DateTimeFormatter(getFormatString());
	}

	private String getFormatString() {
		DateTimePatternProvider dateTimeFormat = HostSpecificationReference.getDateTimePatternProvider();
		// The type must not be null, because a switch on a null enum throws NullPointerException.
		switch (typeOfFactory) {
			case DATE:
				return dateTimeFormat.getDatePattern();
			case TIME:
				return dateTimeFormat.getTimePattern();
			// DATETIME is the only constant not matched above, so it is the one this default
			// branch serves.
			default:
				return dateTimeFormat.getDateTimePattern();
		}
	}
}
