/*
 * Stand-in for the study library's price field parameter (outside code that can't be had here).
 */
package com.fenvetro.dxst.descriptors;

import com.fenvetro.dxst.api.PriceFieldEnum;

public final class PriceType extends AbstractParameterType {
    private final PriceFieldEnum value;

    public PriceType(String id, String name, PriceFieldEnum value) {
        super(id, name);
        this.value = value;
    }

    public PriceFieldEnum getValue() {
        return value;
    }
}
