/*
 * Configures a script shell builder so scripts can use ts.-named enums, classes and functions.
 * configure first registers enum and class types, then adds function sources from bundled .dxs
 * resource files, then adds annotated JVM methods from a fixed list of module classes. Last, it
 * hands the held time provider to the date functions module. The only state is timeProvider, which
 * setTimeProvider replaces and initializeClasses reads, so the provider in effect is the one set
 * before configure runs.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript

import com.fenvetro.dxchartpro.SystemTimeProvider
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveBox
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveFontFamily
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLabelConstants
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLabelStyle
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLine
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLineExtension
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveSize
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveTextConstants
import com.fenvetro.dxchartpro.data.FundamentalType
import com.fenvetro.dxchartpro.data.TimeZoneEnum
import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxScriptSourceCodeFactory
import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxShellBuilder
import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxShellConfigurer
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.AverageType
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.CrossingDirection
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.DateType
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.TimeType
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.MinTickStrategy
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleArray
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleBarstate
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleChart
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleGraphicPrimitives
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleLog
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModulePatchStubs
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleRequest
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleStr
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleSyminfo
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleTimeframe
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleTsDateFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleTsMathFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleTsOtherFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleTsProfiles
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleTsStatisticalFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleTsTechAnalysisFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleVar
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
import com.fenvetro.dxsp.Shell
import com.fenvetro.dxsp.ji.JvmMethodSourceCode

import org.springframework.core.io.support.PathMatchingResourcePatternResolver

/**
 * Matches every .dxs file at any folder depth below the thinkscript folder that the resolver finds
 * on the classpath.
 */
private const val SCRIPTS_LOCATION_PATTERN = "classpath:/thinkscript/**/*.dxs"

class ScriptRuntime : DxShellConfigurer {

    /**
     * Defaults to SystemTimeProvider.DEFAULT and is read only by initializeClasses, so a value set
     * after configure does not reach the date functions through this class.
     */
    private var timeProvider: SystemTimeProvider = SystemTimeProvider.DEFAULT

    /**
     * Each step adds to the same builder. The time provider hand-off runs last, after every source
     * has been added, and uses whichever provider is held at that moment.
     */
    override fun configure(shellBuilder: Shell.Builder) {
        registerEnums(shellBuilder)
        addScriptSources(shellBuilder)
        addJavaSources(shellBuilder)
        initializeClasses()
    }

    /**
     * Exposes enums and classes to scripts under ts.-prefixed names. The script name need not
     * match the class name: PrimitiveLineExtension becomes ts.Extend and TimeZoneEnum becomes
     * ts.TimeZone.
     */
    private fun registerEnums(shell: Shell.Builder) {
        shell.addEnumType("ts.AverageType", AverageType::class.java)
        shell.addEnumType("ts.CrossingDirection", CrossingDirection::class.java)
        shell.addEnumType("ts.FundamentalType", FundamentalType::class.java)
        shell.addEnumType("ts.ProfileType", ProfileType::class.java)
        shell.addEnumType("ts.MonkeyVolumeShowStyle", MonkeyVolumeShowStyle::class.java)
        // These calls do not register the enum type. Instead they publish each constant with a
        // value taken from its relativeOffset.
        DxShellBuilder.addEnumConstants(shell, DateType::class.java) { dateType -> dateType.relativeOffset }
        DxShellBuilder.addEnumConstants(shell, TimeType::class.java) { timeType -> timeType.relativeOffset }
        // Array containers, their item types and their holders are registered as class types,
        // while SortingOrder, nested in ScriptArray, is registered as an enum type.
        shell.addClassType("ts.ScriptArrayBoolean", ScriptArrayBoolean::class.java)
        shell.addClassType("ts.ScriptArrayDouble", ScriptArrayDouble::class.java)
        shell.addClassType("ts.ScriptArrayString", ScriptArrayString::class.java)
        shell.addEnumType("ts.SortingOrder", ScriptArray.SortingOrder::class.java)
        shell.addClassType("ts.ArrayItemBoolean", ArrayItemBoolean::class.java)
        shell.addClassType("ts.ArrayItemString", ArrayItemString::class.java)
        shell.addClassType("ts.ScriptArrayHolder", ScriptArrayHolder::class.java)
        shell.addClassType("ts.ScriptArrayItemHolder", ScriptArrayItemHolder::class.java)
        // Graphic primitive classes and their styling enums follow, and the enum names here are
        // short script names.
        shell.addClassType("ts.PrimitiveLine", PrimitiveLine::class.java)
        shell.addClassType("ts.PrimitiveBox", PrimitiveBox::class.java)
        shell.addEnumType("ts.Extend", PrimitiveLineExtension::class.java)
        shell.addEnumType("ts.Size", PrimitiveSize::class.java)
        shell.addEnumType("ts.Font", PrimitiveFontFamily::class.java)
        shell.addEnumType("ts.Label", PrimitiveLabelStyle::class.java)
        // Text constants are grouped under TextConsts with each value converted to Double, whereas
        // label constants under LabelConsts keep their value as it is.
        DxShellBuilder.addEnumConstants(shell, PrimitiveTextConstants::class.java, "TextConsts") { c -> c.value.toDouble() }
        DxShellBuilder.addEnumConstants(shell, PrimitiveLabelConstants::class.java, "LabelConsts") { c -> c.value }
        shell.addEnumType("ts.TimeZone", TimeZoneEnum::class.java)
        shell.addEnumType("ts.MinTickStrategy", MinTickStrategy::class.java)
    }

    /**
     * Turns each bundled .dxs resource into a script function named after its file, so adding a
     * file under the thinkscript folder adds a ts. function without code changes here.
     */
    private fun addScriptSources(shellBuilder: Shell.Builder) {
        val resolver = PathMatchingResourcePatternResolver()
        val resources = resolver.getResources(SCRIPTS_LOCATION_PATTERN)
        // All resources are mapped first and then handed to the builder in one addSources call, so
        // a failing resource means none of them are added.
        shellBuilder.addSources(
            resources.asSequence()
                .map { resource ->
                    val scriptFileName = resource.filename ?: throw IllegalStateException(
                        "Cannot deduce function name since the provided resource does not have filename: $resource"
                    )
                    // Only the last extension is cut: MovingAverage.dxs gives MovingAverage and
                    // then ts.MovingAverage, while a.b.dxs gives a.b, and a name with no dot is
                    // kept whole.
                    val simpleFunctionName = scriptFileName.substringBeforeLast(".")
                    val fullFunctionName = "ts.$simpleFunctionName"
                    DxScriptSourceCodeFactory.create(fullFunctionName, resource)
                }
                .toList()
        )
    }

    /**
     * Each module class contributes the methods that collectAnnotatedMethods finds on it, with one
     * addSources call per module in the listed order.
     */
    private fun addJavaSources(shell: Shell.Builder) {
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleTsMathFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleTsOtherFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleTsDateFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleTsStatisticalFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleTsTechAnalysisFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleTsProfiles::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleArray::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleVar::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModulePatchStubs::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleGraphicPrimitives::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleStr::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleTimeframe::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleBarstate::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleLog::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleSyminfo::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleChart::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleRequest::class.java))
    }

    /**
     * Must be called before configure to take effect on ModuleTsDateFunctions, because the
     * provider is forwarded only in initializeClasses.
     */
    fun setTimeProvider(timeProvider: SystemTimeProvider) {
        this.timeProvider = timeProvider
    }

    private fun initializeClasses() {
        // Forwards the provider through ModuleTsDateFunctions itself rather than through an
        // instance held by this runtime.
        ModuleTsDateFunctions.setTimeProvider(timeProvider)
    }
}
