/*
 * Offers every LinkMode value as a dropdown item, with UNLINKED selected by default.
 */
package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.LinkMode;

public class LinkDropdownModel implements DropdownModel<LinkMode> {
    @Override
    public LinkMode[] getItems() {
        return LinkMode.values();
    }

    @Override
    public LinkMode getDefaultItem() {
        return LinkMode.UNLINKED;
    }
}
