/*
 * Supplies a fixed host environment for UI tests: US locale and date patterns, drawing cursors,
 * Swing text measurement and the default system clock, placed once into the shared specification
 * reference.
 */
package com.fenvetro.dxchartpro.swing;

import com.fenvetro.dxchartpro.DateTimePatternProvider;
import com.fenvetro.dxchartpro.SystemTimeProvider;
import com.fenvetro.dxchartpro.core.LocaleProvider;
import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.localization.dxl10n.messageProvider.MessageProvider;
import com.fenvetro.dxchartpro.swing.drawing.Cursors;
import com.fenvetro.dxchartpro.swing.drawing.DrawingCursors;
import com.fenvetro.dxchartpro.swing.tools.SwingStringDimensions;

import java.awt.Component;
import java.util.Locale;

/** Host specification for tests: US locale and date patterns, the drawing cursors, text measured in Swing. */
public class TestHostSpecification implements HostSpecification {
    /** The reference takes one specification per JVM, so tests share this one. */
    public static synchronized void install() {
        // Only the first call installs; later calls keep whatever specification is already set,
        // even one of another class, and synchronization stops two threads from both installing.
        if (HostSpecificationReference.getSpecification() == null) {
            HostSpecificationReference.setSpecification(new TestHostSpecification());
        }
    }

    public LocaleProvider getLocaleProvider() { return () -> Locale.US; }
    public MessageProvider getMessageProvider() { return null; }
    /**
     * A new pattern provider on each call, always for the US locale.
     */
    public DateTimePatternProvider getDateTimePatternProvider() { return new DefaultDateTimePatternProvider(Locale.US); }
    public StringDimensions createStringDimensions(Component component) { return new SwingStringDimensions(component); }
    /**
     * A new cursor set on each call.
     */
    public Cursors getCursors() { return new DrawingCursors(); }
    public SystemTimeProvider getSystemTimeProvider() { return SystemTimeProvider.DEFAULT; }
}
