/*
 * Maps each price input type to a script name, its enum constant name in lower case, and back
 * again through one bimap and its inverse view.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.utils;

import com.fenvetro.dxchartpro.indicator.api.IndicatorPriceInputType;
import com.google.common.collect.BiMap;
import com.google.common.collect.EnumHashBiMap;

import java.util.EnumMap;
import java.util.Map;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DxScriptDataUtils {

    /**
     * EnumHashBiMap.create throws if two constants lower-case to the same name, since bimap values
     * must be unique. STRING_TO_ENUM must be declared after this field so that it sees it
     * initialized.
     */
    private static final BiMap<IndicatorPriceInputType, String> ENUM_TO_STRING = getENUM_TO_STRING();
    private static final BiMap<String, IndicatorPriceInputType> STRING_TO_ENUM = ENUM_TO_STRING.inverse();

    private static BiMap<IndicatorPriceInputType, String> getENUM_TO_STRING() {
        final Map<IndicatorPriceInputType, String> map = new EnumMap<>(IndicatorPriceInputType.class);
        for (IndicatorPriceInputType in : IndicatorPriceInputType.values()) {
            map.put(in, in.name().toLowerCase());
        }

        return EnumHashBiMap.create(map);
    }

    @Nullable
    public static String toScriptDataName(IndicatorPriceInputType in) {
        return ENUM_TO_STRING.get(in);
    }

    @Nullable
    public static IndicatorPriceInputType fromScriptDataName(@NotNull String name) {
        // Lookup is exact and case-sensitive, so only lower-case names match and anything else
        // gives null.
        return STRING_TO_ENUM.get(name);
    }

    /**
     * All script data names
     */
    public static Stream<String> getAllScriptDataNames() {
        // Names come out in enum declaration order, one per constant.
        return Stream.of(IndicatorPriceInputType.values())
                .map(DxScriptDataUtils::toScriptDataName);

    }

    private DxScriptDataUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
