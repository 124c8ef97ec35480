/*
 * Static facade that sends every lookup to one MessageProvider held by an enum singleton.
 * setMessageProvider must be called before either getMessage overload, because mp starts null. A
 * later call replaces the provider for all callers.
 */
package com.fenvetro.dxchartpro.localization.dxl10n.model;

import com.fenvetro.dxchartpro.localization.dxl10n.messageProvider.MessageProvider;

public class L10N {

    private enum Holder {
        INSTANCE;
        
        private MessageProvider mp;

        private String get(Enum obj) {
            return mp.getMessage(obj);
        }

        private String get(Enum obj, Object... args) {
            return mp.getMessage(obj, args);
        }
    }

    private L10N() {
    }

    public static void setMessageProvider(MessageProvider messageProvider) {
        Holder.INSTANCE.mp = messageProvider;
    }

    public static String getMessage(Enum obj) {
        return Holder.INSTANCE.get(obj);
    }

    public static String getMessage(Enum obj, Object... args) {
        return Holder.INSTANCE.get(obj, args);
    }
}
