/*
 * Builds one MessageConveyor at construction, and both getMessage overloads delegate to it. The
 * language-string constructor orders the supported locales with the preferred one first and
 * applies the configuration overrides. The external-conveyor constructor places an internal
 * conveyor over all supported locales, then the caller's conveyor, then a TrivialMessageConveyor
 * into a CompositeMessageConveyor, in that order. setNonNull(false) is set only on that internal
 * conveyor.
 */
package com.fenvetro.dxchartpro.localization.dxl10n.messageProvider;

import com.fenvetro.dxchartpro.localization.dxl10n.configuration.DxL10NConfiguration;
import com.fenvetro.localization.api.CompositeMessageConveyor;
import com.fenvetro.localization.api.MessageConveyor;
import com.fenvetro.localization.api.MessageConveyorBuilder;
import com.fenvetro.localization.api.TrivialMessageConveyor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class DxL10NMessageProvider implements MessageProvider {
    private MessageConveyor messageConveyor;

    /**
     * @param preferredLanguage preferred language of the chart
     */
    public DxL10NMessageProvider(String preferredLanguage) {
        // The order of this list is the order in which the builder is given locales, so the
        // preferred locale leads.
        final List<Locale> locales = buildLocaleList(preferredLanguage);
        this.messageConveyor = new MessageConveyorBuilder()
                .setLocales(locales)
                .setOverrides(DxL10NConfiguration.getOverrides())
                .createMessageConveyor();
    }

    /**
     * @param external additional external conveyor, in case of missing localization will also be used
     */
    public DxL10NMessageProvider(MessageConveyor external) {
        final MessageConveyor internal = new MessageConveyorBuilder()
                .setLocales(getSupportedLocales())
                .setOverrides(DxL10NConfiguration.getOverrides())
                .setNonNull(false)
                .createMessageConveyor();

        // The order of this list sets the order of the conveyors in the composite. The trivial
        // conveyor is always last, after the caller's conveyor.
        final List<MessageConveyor> conveyors =  Arrays.asList(internal, external, new TrivialMessageConveyor());
        this.messageConveyor = new  CompositeMessageConveyor(conveyors);
    }

    public static List<Locale> getSupportedLocales() {
        return DxL10NConfiguration.getSupportedLocales();
    }

    @Override
    public String getMessage(Enum obj) {
        return messageConveyor.getMessage(obj);
    }

    @Override
    public String getMessage(Enum obj, Object... args) {
        return messageConveyor.getMessage(obj, args);
    }

    /**
     * Only the first supported locale whose language code equals the argument goes first; every
     * other locale keeps its configured order behind it. Example: supported [en_US, ru_RU, en_GB]
     * with "en" gives [en_US, ru_RU, en_GB], because en_GB matches only after en_US has taken the
     * slot. With "de_DE", no getLanguage() value matches, so a parsed locale is put first.
     */
    private static List<Locale> buildLocaleList(String preferredLanguage) {
        final Collection<Locale> preferredList = new ArrayList<>();
        final Collection<Locale> fallbackList = new ArrayList<>();

        for (final Locale currentLocale : getSupportedLocales()) {
            if (preferredLanguage.equals(currentLocale.getLanguage()) && preferredList.isEmpty()) {
                preferredList.add(currentLocale);
            } else {
                fallbackList.add(currentLocale);
            }
        }

        if (preferredList.isEmpty()) {
            // forLanguageTag expects hyphen-separated BCP 47 tags, so "pt_BR" is rewritten to
            // "pt-BR" before parsing.
            Locale preferredLocale = Locale.forLanguageTag(preferredLanguage.replace("_", "-"));
            if (preferredLanguage != null) {
                preferredList.add(preferredLocale);
            }
        }

        final List<Locale> result = new ArrayList<>();

        result.addAll(preferredList);
        result.addAll(fallbackList);

        return result;
    }
}
