package com.fenvetro.dxchartpro.localization.dxl10n.model;

import com.fenvetro.localization.api.LocalizedMessage;

/**
 * Pairs a resource bundle base name with a key. Both values are fixed when the object is
 * constructed.
 */
public class SimpleLocalizedMessage implements LocalizedMessage {
    private final String resource;
    private final String messageKey;

    @Override
    public String getResourceBaseName() {
        return resource;
    }

    @Override
    public String getLocalizedMessageKey() {
        return messageKey;
    }

    /**
     * @param resource full qualified resource bundle base name
     * @param messageKey key of {@link Enum}
     */
    public SimpleLocalizedMessage(String resource, String messageKey) {
        super();
        this.resource = resource;
        this.messageKey = messageKey;
    }
}
