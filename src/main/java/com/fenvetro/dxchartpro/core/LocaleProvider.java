package com.fenvetro.dxchartpro.core;

import java.util.Locale;

/**
 * Implementations supply the Locale treated as the default.
 */
public interface LocaleProvider {
    Locale getDefaultLocale();
}
