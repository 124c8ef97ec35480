/*
 * Wraps a Spring Resource as a TextSourceCode, decoding its bytes with the given charset whenever
 * the source text is requested.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.shell

import com.fenvetro.dxsp.source.TextSourceCode
import org.springframework.core.io.Resource
import java.io.InputStreamReader
import java.nio.charset.Charset

class DxScriptSourceCodeModel(
    val sourceCodeId: String,
    override val simpleName: String,
    val moduleName: String,
    private val resource: Resource,
    private val charset: Charset,
    val langName: String,
) :
    TextSourceCode {

    val fileName: String? get() = null

    /**
     * use closes the reader and its stream even if readText throws.
     */
    override fun readSourceAsString(): String = InputStreamReader(resource.inputStream, charset).use { it.readText() }
}
