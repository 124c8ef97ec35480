/*
 * Stand-in for the outside localization API (outside code that can't be had here):
 * builds a conveyor that reads "<name>_<language>.properties" bundles from the class path, in the
 * directory of the enum's package. The name comes from the overrides, else from the enum's simple
 * name (a trailing "MessageBundle" dropped, CamelCase to snake_case). Locales are tried in order.
 */
package com.fenvetro.localization.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class MessageConveyorBuilder {
    private List<Locale> locales = Collections.singletonList(Locale.ENGLISH);
    private Map<Class<?>, String> overrides = Collections.emptyMap();
    private boolean nonNull = true;

    public MessageConveyorBuilder setLocales(List<Locale> locales) {
        this.locales = locales;
        return this;
    }

    public MessageConveyorBuilder setOverrides(Map<Class<?>, String> overrides) {
        this.overrides = overrides;
        return this;
    }

    public MessageConveyorBuilder setNonNull(boolean nonNull) {
        this.nonNull = nonNull;
        return this;
    }

    public MessageConveyor createMessageConveyor() {
        return new BundleMessageConveyor(locales, overrides, nonNull);
    }

    private static final class BundleMessageConveyor implements MessageConveyor {
        private final List<Locale> locales;
        private final Map<Class<?>, String> overrides;
        private final boolean nonNull;
        private final Map<String, Properties> bundles = new ConcurrentHashMap<>();

        BundleMessageConveyor(List<Locale> locales, Map<Class<?>, String> overrides, boolean nonNull) {
            this.locales = locales;
            this.overrides = overrides;
            this.nonNull = nonNull;
        }

        @Override
        public String getMessage(Enum<?> key) {
            return getMessage(key, new Object[0]);
        }

        @Override
        public String getMessage(Enum<?> key, Object... args) {
            Class<?> type = key.getDeclaringClass();
            String dir = type.getPackageName().replace('.', '/') + '/';
            for (Locale locale : locales) {
                String text = bundle(type, dir + bundleName(type) + '_' + locale.getLanguage() + ".properties")
                        .getProperty(key.name());
                if (text != null) {
                    return args == null || args.length == 0 ? text : new MessageFormat(text, locale).format(args);
                }
            }
            return nonNull ? key.name() : null;
        }

        private String bundleName(Class<?> type) {
            String name = overrides.get(type);
            if (name != null) {
                return name;
            }
            String simple = type.getSimpleName();
            if (simple.endsWith("MessageBundle")) {
                simple = simple.substring(0, simple.length() - "MessageBundle".length());
            }
            return simple.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
        }

        private Properties bundle(Class<?> type, String path) {
            return bundles.computeIfAbsent(path, p -> {
                Properties properties = new Properties();
                ClassLoader loader = type.getClassLoader() != null ? type.getClassLoader() : ClassLoader.getSystemClassLoader();
                try (InputStream in = loader.getResourceAsStream(p)) {
                    if (in != null) {
                        properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                return properties;
            });
        }
    }
}
