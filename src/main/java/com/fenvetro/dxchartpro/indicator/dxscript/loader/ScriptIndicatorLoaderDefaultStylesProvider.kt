package com.fenvetro.dxchartpro.indicator.dxscript.loader

/**
 * Provides [ScriptIndicatorDefaultStyles] for script indicators.
 */
interface ScriptIndicatorLoaderDefaultStylesProvider {

    /**
     * Implementations may build a new value on each access.
     */
    fun getDefaultStyles(): ScriptIndicatorDefaultStyles

}
