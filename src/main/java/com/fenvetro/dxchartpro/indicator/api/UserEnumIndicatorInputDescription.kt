/*
 * Describes a string input chosen from a fixed collection of values, forwarding its fields,
 * String::class.java as the value type and the default to IndicatorInputDescription.
 */
package com.fenvetro.dxchartpro.indicator.api

class UserEnumIndicatorInputDescription(
        id: String,
        name: String,
        description: String,
        url: String,
        relateTo: String,
        defaultValue: String,
        val possibleValues: Collection<String>,
        val descriptions: Map<String, String>
) : IndicatorInputDescription<String>(
        id,
        name,
        description,
        url,
        relateTo,
        String::class.java,
        defaultValue
)
