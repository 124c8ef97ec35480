/*
 * Sets up the ThinkScript dialect on a DxScript shell builder. configure first registers host
 * enums and classes under script-visible names, then adds .dxs script sources found on the
 * classpath, then adds sources built from the function and module classes. Nothing is stored
 * between calls, so each call works only on the builder passed in. Enum-like types with numeric
 * values (date and time types, text and label constants) go through
 * DxShellBuilder.addEnumConstants with a converter that yields a Double per constant, while plain
 * enums and classes are registered by name. Adding a new built-in means adding a line to the
 * matching step here.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript

import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveBox
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveFontFamily
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLabelConstants
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLabelStyle
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLine
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLineExtension
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveSize
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveTextConstants
import com.fenvetro.dxchartpro.data.FundamentalType
import com.fenvetro.dxchartpro.indicator.api.TimeZoneEnum
import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxShellBuilder
import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxShellConfigurer
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.AverageType
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.CrossingDirection
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.DateType
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.TimeType
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.MinTickStrategy
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleBarstate
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleChart
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleLog
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleRequest
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleSyminfo
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleTimeframe
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleVar
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptArrayFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptDateFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptGraphicPrimitives
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptLoopStubs
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptMathFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptOtherFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptProfileFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptStatisticalFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptStringFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptTechAnalysisFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ArrayItemBoolean
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ArrayItemString
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArray
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayBoolean
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayDouble
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayHolder
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayItemHolder
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayString
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles.MonkeyVolumeShowStyle
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles.ProfileType
import com.fenvetro.dxsp.ResourceSourceCode
import com.fenvetro.dxsp.Shell
import com.fenvetro.dxsp.ji.JvmMethodSourceCode
import org.springframework.core.io.support.PathMatchingResourcePatternResolver

class ThinkScriptRuntime : DxShellConfigurer {

    /**
     * Runs the three steps in a fixed sequence: types first, then .dxs script sources, then JVM
     * method sources. Each call rescans the classpath, so the set of script files is whatever the
     * resolver can see at that moment.
     */
    override fun configure(shellBuilder: Shell.Builder) {
        registerEnums(shellBuilder)
        addScriptSources(shellBuilder)
        addJavaSources(shellBuilder)
    }

    private fun registerEnums(shell: Shell.Builder) {
        // Every name passed to addEnumType and addClassType in this method carries the ts. prefix.
        // The addEnumConstants calls below pass either no name or a group name instead.
        shell.addEnumType("ts.AverageType", AverageType::class.java)
        shell.addEnumType("ts.CrossingDirection", CrossingDirection::class.java)
        shell.addEnumType("ts.FundamentalType", FundamentalType::class.java)
        shell.addEnumType("ts.ProfileType", ProfileType::class.java)
        shell.addEnumType("ts.MonkeyVolumeShowStyle", MonkeyVolumeShowStyle::class.java)
        // These two calls use the converters defined at the bottom of the class, so each DateType
        // or TimeType constant is exposed with its relativeOffset as the value.
        DxShellBuilder.addEnumConstants(shell, DateType::class.java, ::dateTypeOffset)
        DxShellBuilder.addEnumConstants(shell, TimeType::class.java, ::timeTypeOffset)

        // Script Arrays
        shell.addClassType("ts.ScriptArrayBoolean", ScriptArrayBoolean::class.java)
        shell.addClassType("ts.ScriptArrayDouble", ScriptArrayDouble::class.java)
        shell.addClassType("ts.ScriptArrayString", ScriptArrayString::class.java)
        // Only the nested SortingOrder enum is registered from ScriptArray; ScriptArray itself
        // gets no script name in this method.
        shell.addEnumType("ts.SortingOrder", ScriptArray.SortingOrder::class.java)

        // Array items
        shell.addClassType("ts.ArrayItemBoolean", ArrayItemBoolean::class.java)
        shell.addClassType("ts.ArrayItemString", ArrayItemString::class.java)

        // Array holders
        shell.addClassType("ts.ScriptArrayHolder", ScriptArrayHolder::class.java)
        shell.addClassType("ts.ScriptArrayItemHolder", ScriptArrayItemHolder::class.java)

        // Primitives
        shell.addClassType("ts.PrimitiveLine", PrimitiveLine::class.java)
        shell.addClassType("ts.PrimitiveBox", PrimitiveBox::class.java)
        // The primitive enums get short script names that differ from their Kotlin names, e.g.
        // PrimitiveLineExtension becomes ts.Extend, so scripts must use the ts. names.
        shell.addEnumType("ts.Extend", PrimitiveLineExtension::class.java)
        shell.addEnumType("ts.Size", PrimitiveSize::class.java)
        shell.addEnumType("ts.Font", PrimitiveFontFamily::class.java)
        shell.addEnumType("ts.Label", PrimitiveLabelStyle::class.java)
        DxShellBuilder.addEnumConstants(
            shell, PrimitiveTextConstants::class.java, "TextConsts",
            { obj: PrimitiveTextConstants -> obj.value.toDouble() }
        )
        DxShellBuilder.addEnumConstants(
            shell, PrimitiveLabelConstants::class.java, "LabelConsts",
            PrimitiveLabelConstants::value
        )

        // TimeZoneEnum comes from the indicator API package rather than the thinkscript package,
        // but is exposed under the same ts. prefix.
        shell.addEnumType("ts.TimeZone", TimeZoneEnum::class.java)
        shell.addEnumType("ts.MinTickStrategy", MinTickStrategy::class.java)
    }

    private fun addScriptSources(shellBuilder: Shell.Builder) {
        // A resolver built with no arguments loads through the default class loader.
        val resolver = PathMatchingResourcePatternResolver()
        // The classpath*: prefix searches every classpath location, so files in another jar under
        // the same folder are found too.
        val scriptResources = resolver.getResources("classpath*:/thinkscript/**/*.dxs")
        // The ** in the pattern matches .dxs files in nested folders at any depth. Each matched
        // resource is wrapped as ResourceSourceCode, and when nothing matches an empty list is
        // passed on.
        shellBuilder.addSources(scriptResources.map { resource -> ResourceSourceCode(resource) })
    }

    private fun addJavaSources(shell: Shell.Builder) {
        // Each function class is handed whole to collectAnnotatedMethods, and its result is added
        // as sources. A function class that is not listed in this method is not added by this
        // class.
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ThinkScriptMathFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ThinkScriptOtherFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ThinkScriptDateFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ThinkScriptStatisticalFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ThinkScriptTechAnalysisFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ThinkScriptProfileFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ThinkScriptArrayFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleVar::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ThinkScriptLoopStubs::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ThinkScriptGraphicPrimitives::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ThinkScriptStringFunctions::class.java))

        // Modules
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleTimeframe::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleBarstate::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleLog::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleSyminfo::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleChart::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleRequest::class.java))
    }

    /**
     * Converter for addEnumConstants, written as a named private function so it can be passed as
     * ::dateTypeOffset.
     */
    private fun dateTypeOffset(obj: DateType): Double {
        return obj.relativeOffset
    }

    /**
     * Same shape as dateTypeOffset, but for TimeType; the two stay separate because each reference
     * is typed to its own enum.
     */
    private fun timeTypeOffset(obj: TimeType): Double {
        return obj.relativeOffset
    }
}
