/*
 * Lists the host services the Swing layer uses: locale, messages, date-time patterns,
 * per-component text measuring, cursors and system time. HostSpecificationReference holds a single
 * instance for the application.
 */
package com.fenvetro.dxchartpro.swing;

import com.fenvetro.dxchartpro.DateTimePatternProvider;
import com.fenvetro.dxchartpro.SystemTimeProvider;
import com.fenvetro.dxchartpro.core.LocaleProvider;
import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.localization.dxl10n.messageProvider.MessageProvider;
import com.fenvetro.dxchartpro.swing.drawing.Cursors;

import java.awt.Component;

public interface HostSpecification {

    LocaleProvider getLocaleProvider();

    MessageProvider getMessageProvider();

    DateTimePatternProvider getDateTimePatternProvider();

    StringDimensions createStringDimensions(Component component);

    Cursors getCursors();

    SystemTimeProvider getSystemTimeProvider();

}
