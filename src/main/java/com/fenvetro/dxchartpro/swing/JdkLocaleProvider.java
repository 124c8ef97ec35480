/*
 * Reports the JVM's default locale for formatting, read again on each call.
 */
package com.fenvetro.dxchartpro.swing;

import com.fenvetro.dxchartpro.core.LocaleProvider;

import java.util.Locale;

/**
 * JDK implementation of {@link LocaleProvider}
 */
public class JdkLocaleProvider implements LocaleProvider {

    @Override
    public Locale getDefaultLocale() {
        return Locale.getDefault(Locale.Category.FORMAT);
    }

}
