package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript

import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxScriptSourceCodeFactory
import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxShellConfigurer
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.AverageType
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.CrossingDirection
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.enums.FundamentalType
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptDateFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptMathFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptOtherFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptStatisticalFunctions
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.ThinkScriptTechAnalysisFunctions
import com.fenvetro.dxsp.Shell
import com.fenvetro.dxsp.ji.JvmMethodSourceCode
import org.springframework.core.io.support.PathMatchingResourcePatternResolver

/**
 * classpath*: searches every classpath root, jars included, and ** matches nested folders, so
 * scripts in subdirectories are found too.
 */
private const val SCRIPTS_LOCATION_PATTERN = "classpath*:/thinkscript/**/*.dxs"

class ThinkScriptRuntime : DxShellConfigurer {
    override fun configure(shellBuilder: Shell.Builder) {
        registerEnums(shellBuilder)
        addScriptSources(shellBuilder)
        addJavaSources(shellBuilder)
    }

    private fun registerEnums(shell: Shell.Builder) {
        shell.addEnumType("ts.AverageType", AverageType::class.java)
        shell.addEnumType("ts.CrossingDirection", CrossingDirection::class.java)
        shell.addEnumType("ts.FundamentalType", FundamentalType::class.java)
    }

    private fun addScriptSources(shellBuilder: Shell.Builder) {
        val resolver = PathMatchingResourcePatternResolver()
        val scriptResources = resolver.getResources(SCRIPTS_LOCATION_PATTERN)

        // Each resource becomes one source. A resource without a filename makes checkNotNull throw
        // IllegalStateException, which aborts the whole configuration.
        shellBuilder.addSources(scriptResources.asSequence().map { scriptResource ->
            val filename = checkNotNull(scriptResource.filename) {
                "Cannot deduce function name since the provided resource does not have filename: $scriptResource"
            }

            // Only the last extension is dropped, so EMA.dxs gives EMA and a.b.dxs gives a.b. The
            // folder path is ignored, so same-named files in different folders map to the same
            // function name.
            val simpleFunctionName = filename.substringBeforeLast(".")
            val fullFunctionName = "$THINKSCRIPT_RUNTIME_MODULE.$simpleFunctionName"

            DxScriptSourceCodeFactory.create(fullFunctionName, scriptResource)
        }.toList())
    }

    /**
     * Adds the annotated methods of each helper class as a separate batch of sources.
     */
    private fun addJavaSources(shell: Shell.Builder) {
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ThinkScriptMathFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ThinkScriptOtherFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ThinkScriptDateFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ThinkScriptStatisticalFunctions::class.java))
        shell.addSources(JvmMethodSourceCode.collectAnnotatedMethods(ThinkScriptTechAnalysisFunctions::class.java))
    }
}
