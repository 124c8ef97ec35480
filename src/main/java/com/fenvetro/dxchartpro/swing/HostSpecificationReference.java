/*
 * Holds one process-wide HostSpecification in a static field and exposes its locale, date-time
 * pattern, cursor and system-time providers through static accessors. setSpecification must run
 * exactly once before any accessor is used. It rejects null or a second call, installs the
 * specification's message provider (or a fallback) into L10N, and only then stores the
 * specification. An accessor called before that dereferences a null field and throws
 * NullPointerException.
 */
package com.fenvetro.dxchartpro.swing;

import com.fenvetro.dxchartpro.DateTimePatternProvider;
import com.fenvetro.dxchartpro.SystemTimeProvider;
import com.fenvetro.dxchartpro.core.LocaleProvider;
import com.fenvetro.dxchartpro.localization.dxl10n.messageProvider.FallbackMessageProvider;
import com.fenvetro.dxchartpro.localization.dxl10n.messageProvider.MessageProvider;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.drawing.Cursors;

/**
 * Get Host Specific functional
 */
@SuppressWarnings("StaticVariableMayNotBeInitialized")
public class HostSpecificationReference {
    /** Host Specification */
    private static HostSpecification specification = null;

    /** Private constructor */
    private HostSpecificationReference() {}

    /** Returns HostSpecification */
    public static HostSpecification getSpecification() {
        return specification;
    }

    /** Set HostSpecification */
    public static void setSpecification(HostSpecification specification) {
        // Validation runs first, so a rejected call leaves both L10N and the stored specification
        // untouched.
        validateSpecification(specification);

        L10N.setMessageProvider(buildMessageSource(specification));
        // The field is stored only after L10N is configured and is never cleared, so any later
        // call fails validation.
        HostSpecificationReference.specification = specification;
    }

    /** Returns Locale Provider */
    public static LocaleProvider getLocaleProvider() {
        return specification.getLocaleProvider();
    }

    /** Returns Date Time Pattern Provider */
    public static DateTimePatternProvider getDateTimePatternProvider() {
        return specification.getDateTimePatternProvider();
    }

    /** Returns Date Time Pattern */
    public static String getDateTimePattern() {
        // Returns the combined pattern, e.g. "dd.MM.yyyy; HH:mm:ss" from a
        // DefaultDateTimePatternProvider built without a locale.
        return specification.getDateTimePatternProvider().getDateTimePattern();
    }

    /** Returns data for cursors */
    public static Cursors getCursors() {
        return specification.getCursors();
    }

    /** Returns System Time Provider */
    public static SystemTimeProvider getSystemTimeProvider() {
        return specification.getSystemTimeProvider();
    }


    /** Check specification out */
    private static void validateSpecification(HostSpecification specification) {
        if (specification == null) {
            throw new IllegalArgumentException("cannot set HostSpecificationHolder#specification to null");
        }

        if (HostSpecificationReference.specification != null) {
            String errMsg = "reinitializing of HostSpecificationHolder#specification should not happen. old: "
                    + HostSpecificationReference.specification + " new: " + specification;
            throw new IllegalArgumentException(errMsg);
        }
    }

    /** Return message provider */
    private static MessageProvider buildMessageSource(HostSpecification specification) {
        // The provider arrives as Object and is cast below, so a non-null value that is not a
        // MessageProvider makes the cast throw ClassCastException.
        Object messageProvider = specification.getMessageProvider();
        if (messageProvider == null) {
            messageProvider = new FallbackMessageProvider();
        }
        return (MessageProvider) messageProvider;
    }
}
