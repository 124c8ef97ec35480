package com.fenvetro.dxchartpro.indicator.dxscript.shell

import com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor.ChangeHistory
import com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor.ChangeHistoryHolder
import com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor.DxPreprocessor
import com.fenvetro.dxsp.source.TextSourceCode

import java.io.InputStream
import org.springframework.core.io.Resource
import java.io.InputStreamReader
import java.nio.charset.Charset

/**
 * Образ исходного кода скрипта, загруженного из .dxs файла. Является источником исходного кода
 * для интерпретатора
 */
class DxScriptSourceCodeModel(
    override val sourceCodeId: String, // полное имя, включающее имя модуля, как в скрипте. "bbands.ts" -> "ts.bbands"
    override val simpleName: String,
    val moduleName: String,
    private val resource: Resource,
    private val charset: Charset,
    val langName: String
) : TextSourceCode, ChangeHistoryHolder {

    val fileName: String? = null

    private val history: MutableMap<Int, ChangeHistory> = mutableMapOf()

    override fun getHistory(): MutableMap<Int, ChangeHistory> = history

    /**
     * Opens the resource on each call and reads it whole; the preprocessor records its
     * edits into history while rewriting the text.
     */
    fun readSourceAsString(): String {
        return DxPreprocessor.process(resource.inputStream.readInputStreamAsString(charset), history)
    }

    private fun InputStream.readInputStreamAsString(charset: Charset): String {
        // The reader is closed by use, which also closes the underlying resource stream.
        return InputStreamReader(this, charset).buffered().use {
            // Lines are rejoined with the platform separator, so a final trailing newline is
            // dropped and CRLF input becomes the local separator.
            it.readLines().joinToString(separator = System.lineSeparator())
        }
    }
}
