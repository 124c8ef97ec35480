/*
 * Sets up a script shell builder with the enum types, class types, enum constants and library
 * sources that thinkScript-style indicator scripts can use. configure does three steps in a fixed
 * order: it registers types under "ts." names, then adds .dxs script files found on the classpath,
 * then adds annotated JVM methods from ten function classes. The class keeps no state of its own,
 * so everything it does lands in the builder passed to configure.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript

import com.fenvetro.dxchartpro.data.FundamentalType
import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxShellConfigurer
import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxScriptSourceCodeFactory
import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxShellBuilder
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.AverageType
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.CrossingDirection
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.DateType
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.TimeType
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleArray
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptDateFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleGraphicPrimitives
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptLoopStubs
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptMathFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptOtherFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptProfileFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ModuleTsStatisticalFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptTechAnalysisFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptVariableFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ArrayItemBoolean
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ArrayItemDouble
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ArrayItemString
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArray
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayBoolean
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayDouble
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayHolder
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayItemHolder
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayString
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveBox
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveFontFamily
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLine
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLineExtension
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveSize
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveTextConstants
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles.MonkeyVolumeShowStyle
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles.ProfileType
import com.fenvetro.dxsp.Shell
import com.fenvetro.dxsp.ji.JvmMethodSourceCode
import org.springframework.core.io.support.PathMatchingResourcePatternResolver

class ThinkScriptRuntime : DxShellConfigurer {

    /**
     * Each helper writes straight into the same builder and returns nothing, so the three calls
     * only add registrations and keep no results between them.
     */
    override fun configure(shellBuilder: Shell.Builder) {
        registerEnums(shellBuilder)
        addScriptSources(shellBuilder)
        addJavaSources(shellBuilder)
    }

    /**
     * Most script-visible names here differ from the Kotlin ones only by the "ts." prefix, and
     * some enums map to shorter script names further down.
     */
    private fun registerEnums(shell: Shell.Builder) {
        shell.addEnumType("ts.AverageType", AverageType::class.java)
        shell.addEnumType("ts.CrossingDirection", CrossingDirection::class.java)
        shell.addEnumType("ts.FundamentalType", FundamentalType::class.java)
        shell.addEnumType("ts.ProfileType", ProfileType::class.java)
        shell.addEnumType("ts.MonkeyVolumeShowStyle", MonkeyVolumeShowStyle::class.java)
        // DateType and TimeType go through DxShellBuilder.addEnumConstants instead of addEnumType,
        // with a lambda that reads each constant's relativeOffset for that helper to use.
        DxShellBuilder.addEnumConstants(shell, DateType::class.java) { it.relativeOffset }
        DxShellBuilder.addEnumConstants(shell, TimeType::class.java) { it.relativeOffset }

        // The three typed array classes, their item classes and the two holder classes are exposed
        // as class types, and the nested SortingOrder enum is exposed as ts.SortingOrder.
        shell.addClassType("ts.ScriptArrayBoolean", ScriptArrayBoolean::class.java)
        shell.addClassType("ts.ScriptArrayDouble", ScriptArrayDouble::class.java)
        shell.addClassType("ts.ScriptArrayString", ScriptArrayString::class.java)
        shell.addEnumType("ts.SortingOrder", ScriptArray.SortingOrder::class.java)
        shell.addClassType("ts.ArrayItemDouble", ArrayItemDouble::class.java)
        shell.addClassType("ts.ArrayItemBoolean", ArrayItemBoolean::class.java)
        shell.addClassType("ts.ArrayItemString", ArrayItemString::class.java)
        shell.addClassType("ts.ScriptArrayHolder", ScriptArrayHolder::class.java)
        shell.addClassType("ts.ScriptArrayItemHolder", ScriptArrayItemHolder::class.java)

        // PrimitiveLineExtension, PrimitiveSize and PrimitiveFontFamily are registered as
        // ts.Extend, ts.Size and ts.Font, so scripts refer to these shorter names rather than the
        // class names.
        shell.addClassType("ts.PrimitiveLine", PrimitiveLine::class.java)
        shell.addClassType("ts.PrimitiveBox", PrimitiveBox::class.java)
        shell.addEnumType("ts.Extend", PrimitiveLineExtension::class.java)
        shell.addEnumType("ts.Size", PrimitiveSize::class.java)
        shell.addEnumType("ts.Font", PrimitiveFontFamily::class.java)
        // This call passes an explicit "TextConsts" name, and its lambda converts each constant's
        // value to Double.
        DxShellBuilder.addEnumConstants(shell, PrimitiveTextConstants::class.java, "TextConsts") { it.value.toDouble() }
    }

    /**
     * The classpath*: prefix searches every classpath root, jars included, and ** matches any
     * folder depth below thinkscript. For example, thinkscript/studies/MovAvg.dxs becomes
     * ts.MovAvg, and a name like a.b.dxs becomes ts.a.b because only the last dot is cut. A
     * resource with no filename makes the !! throw. Two files with the same name in different
     * folders both map to the same source name.
     */
    private fun addScriptSources(shellBuilder: Shell.Builder) {
        // hardcoded path
        val libs = PathMatchingResourcePatternResolver().getResources("classpath*:/thinkscript/**/*.dxs")
        // Each resource becomes a source named ts.<file name without its extension>; the whole list
        // is added in one call.
        shellBuilder.addSources(libs.asSequence().map { DxScriptSourceCodeFactory.create("ts." + it.filename!!.substringBeforeLast("."), it) }.toList())
    }

    /**
     * Each call collects the annotated methods of one class and adds them as a separate batch, so
     * exposing a new function class takes one more line like these.
     */
    private fun addJavaSources(shell: Shell.Builder) {
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ThinkScriptMathFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ThinkScriptOtherFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ThinkScriptDateFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleTsStatisticalFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ThinkScriptTechAnalysisFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ThinkScriptProfileFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleArray::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ThinkScriptVariableFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ThinkScriptLoopStubs::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ModuleGraphicPrimitives::class.java))
    }
}
