package com.fenvetro.dxchartpro.subgraph;

import com.fenvetro.dxchartpro.core.LocaleProvider;
import com.fenvetro.dxchartpro.core.StringDimensions;

import java.util.Locale;

/**
 * Generates the marks of an axis from its converter C, measuring labels with the string dimensions
 * and formatting them in the default locale.
 */
public abstract class AxisMarksGenerator<R, C> {
    protected final Locale locale;
    protected final StringDimensions stringDimensions;

    protected AxisMarksGenerator(LocaleProvider localeProvider, StringDimensions stringDimensions) {
        // The locale is read once here, so a later change of the default locale does not reach an
        // existing generator.
        this.locale = localeProvider.getDefaultLocale();
        this.stringDimensions = stringDimensions;
    }

    public abstract AxisMark<R>[] generateAxisMarks(C converter);
}
