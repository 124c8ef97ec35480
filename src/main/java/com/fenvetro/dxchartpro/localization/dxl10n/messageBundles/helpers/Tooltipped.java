/*
 * Contract for objects that supply their own tooltip text on request.
 */
package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.helpers;

public interface Tooltipped {
    String getTooltip();
}
