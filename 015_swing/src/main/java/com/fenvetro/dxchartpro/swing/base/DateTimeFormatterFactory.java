/*
 * Supplies JFormattedTextField formatters whose pattern comes from the host specification's
 * pattern provider, chosen by the factory type: date, time or combined. Each getFormatter call
 * reads the pattern again. HostSpecificationReference must therefore be set before any field asks
 * for a formatter, or getSpecification returns null and the call throws.
 */
package com.fenvetro.dxchartpro.swing.base;

import com.fenvetro.dxchartpro.DateTimePatternProvider;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JFormattedTextField;

public class DateTimeFormatterFactory extends JFormattedTextField.AbstractFormatterFactory {
    public enum TypeOfFactory {
        DATE, TIME, DATETIME
    }

    private TypeOfFactory typeOfFactory;

    public DateTimeFormatterFactory(TypeOfFactory type) {
        typeOfFactory = type;
    }

    @Override
    public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf) {
        return new DateTimeFormatter(getFormatString());
    }

    private String getFormatString() {
        DateTimePatternProvider provider = HostSpecificationReference.getSpecification().getDateTimePatternProvider();
        switch (typeOfFactory) {
            case DATE:
                return provider.getDatePattern();
            case TIME:
                return provider.getTimePattern();
            // DATETIME falls to the combined pattern here, and a null type throws
            // NullPointerException at the switch.
            default:
                return provider.getDateTimePattern();
        }
    }

    public static class DateTimeFormatter extends JFormattedTextField.AbstractFormatter {

        /**
         * This instance is only handed out by getFormat. Parsing and formatting each build a new
         * SimpleDateFormat from the stored pattern.
         */
        private final SimpleDateFormat format;
        private final String dateTimePattern;

        public DateTimeFormatter(String dateTimePattern) {
            format = new SimpleDateFormat(dateTimePattern);
            this.dateTimePattern = dateTimePattern;
        }

        @Override
        public Object stringToValue(String text) throws ParseException {
            // The new format uses the JVM default time zone and locale, not the provider's time
            // zone. Text that does not match the pattern raises ParseException.
            return new SimpleDateFormat(dateTimePattern).parse(text);
        }

        @Override
        public String valueToString(Object value) {
            // value must be null, a Date or a Number; anything else makes DateFormat.format throw
            // IllegalArgumentException.
            if (value == null) {
                return "";
            }
            return new SimpleDateFormat(dateTimePattern).format(value);
        }

        public SimpleDateFormat getFormat() {
            return format;
        }
    }
}
