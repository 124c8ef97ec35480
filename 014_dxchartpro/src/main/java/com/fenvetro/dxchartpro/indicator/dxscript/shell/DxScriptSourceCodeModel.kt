/*
 * Holds the identity of a dxScript program's source and reads its text on demand. Each read loads
 * the whole resource in the given charset, then runs it through DxPreprocessor, which records its
 * edits into history.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.shell

import com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor.ChangeHistory
import com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor.ChangeHistoryHolder
import com.fenvetro.dxchartpro.indicator.dxscript.shell.preprocessor.DxPreprocessor
import com.fenvetro.dxsp.source.TextSourceCode

import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset

import org.springframework.core.io.Resource

/**
 * Класс для хранения исходного кода dxScript-программы.
 * Хранит также историю изменений, внесённых препроцессором при чтении исходного кода.
 */
class DxScriptSourceCodeModel(
    override val sourceCodeId: String,
    override val simpleName: String,
    override val moduleName: String,
    private val resource: Resource,
    private val charset: Charset,
    override val langName: String
) : TextSourceCode, ChangeHistoryHolder {
    /**
     * Filled by DxPreprocessor.process during readSourceAsString; nothing here clears it, so
     * repeated reads write into the same map.
     */
    override val history = mutableMapOf<Int, ChangeHistory>()

    /**
     * Always null, since the text comes only from resource.
     */
    override val fileName: String?
        get() = null

    /**
     * use closes the reader even if reading fails, and the IOException reaches the caller.
     */
    @Throws(IOException::class)
    override fun readSourceAsString(): String = DxPreprocessor.process(InputStreamReader(resource.inputStream, charset).use { it.readText() }, history)
}
