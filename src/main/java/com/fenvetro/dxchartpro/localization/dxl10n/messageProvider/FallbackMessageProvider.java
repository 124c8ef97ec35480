/*
 * Returns each enum constant's name as its message and ignores any format arguments.
 */
package com.fenvetro.dxchartpro.localization.dxl10n.messageProvider;

public class FallbackMessageProvider implements MessageProvider {
    @Override
    public String getMessage(Enum obj) {
        return obj.name();
    }

    @Override
    public String getMessage(Enum obj, Object... args) {
        return obj.name();
    }
}
