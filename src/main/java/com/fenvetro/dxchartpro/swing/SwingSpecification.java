/*
 * Builds a host specification for plain Swing. It uses a JDK locale provider, drawing cursors,
 * Swing string measuring and the default system time, and takes its message and pattern providers
 * from the caller or falls back to defaults. Defaults are resolved once in the constructor, so the
 * default pattern provider reflects the format locale at that moment.
 */
package com.fenvetro.dxchartpro.swing;

import com.fenvetro.dxchartpro.DateTimePatternProvider;
import com.fenvetro.dxchartpro.SystemTimeProvider;
import com.fenvetro.dxchartpro.core.LocaleProvider;
import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.localization.dxl10n.messageProvider.FallbackMessageProvider;
import com.fenvetro.dxchartpro.localization.dxl10n.messageProvider.MessageProvider;
import com.fenvetro.dxchartpro.swing.drawing.Cursors;
import com.fenvetro.dxchartpro.swing.drawing.DrawingCursors;
import com.fenvetro.dxchartpro.swing.tools.SwingStringDimensions;

import java.awt.Component;

public class SwingSpecification implements HostSpecification {

    private final LocaleProvider localeProvider;
    private final Cursors cursors;
    private final DateTimePatternProvider dateTimePatternProvider;
    private final MessageProvider messageProvider;

    public SwingSpecification() {
        // Passing two nulls selects both defaults: a fallback message provider and locale-based
        // patterns.
        this(null, null);
    }

    public SwingSpecification(MessageProvider messageProvider, DateTimePatternProvider dateTimePatternProvider) {
        localeProvider = new JdkLocaleProvider();
        cursors = new DrawingCursors();
        // The default pattern provider reads localeProvider, so that field must be assigned before
        // this line.
        this.dateTimePatternProvider = dateTimePatternProvider == null ?
                new DefaultDateTimePatternProvider(localeProvider.getDefaultLocale()) :
                dateTimePatternProvider;
        this.messageProvider = messageProvider == null ? new FallbackMessageProvider() : messageProvider;
    }

    @Override
    public MessageProvider getMessageProvider() {
        return messageProvider;
    }

    @Override
    public DateTimePatternProvider getDateTimePatternProvider() {
        return dateTimePatternProvider;
    }

    @Override
    public LocaleProvider getLocaleProvider() {
        return localeProvider;
    }

    @Override
    public StringDimensions createStringDimensions(Component c) {
        // A new measurer is made on each call and bound to the given component.
        return new SwingStringDimensions(c);
    }

    @Override
    public Cursors getCursors() {
        return cursors;
    }

    @Override
    public SystemTimeProvider getSystemTimeProvider() {
        return SystemTimeProvider.DEFAULT;
    }

}
