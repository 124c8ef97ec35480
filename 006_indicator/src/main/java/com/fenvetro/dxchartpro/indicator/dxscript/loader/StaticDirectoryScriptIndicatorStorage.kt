/*
 * Loads indicator calculator factories from the script files in one directory and emits them as a
 * single indicator-added event. Each subscription scans the directory and turns every accepted
 * regular file into script source named after the file. That source is passed to the injected
 * ScriptIndicatorLoader. Failures are logged instead of propagated, so the event is still emitted
 * when some or all scripts fail to load.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.loader

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorFactory
import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorStorage
import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorStorageEvent
import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxScriptSourceCodeFactory
import io.reactivex.Observable
import java.io.IOException
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.util.function.Predicate
import org.slf4j.LoggerFactory
import org.springframework.core.io.FileSystemResource

/**
 * Indicator storage which loads list of indicator data providers created from .dxs files from given directory.
 *
 * Files can be filtered with the [fileFilter] predicate. Default filter accepts all .dxs files.
 */
class StaticDirectoryScriptIndicatorStorage @JvmOverloads constructor(
    private val scriptIndicatorDataProviderFactory: ScriptIndicatorLoader,
    private val directory: Path,
    private val fileFilter: Predicate<Path> = DEFAULT_FILE_FILTER
) : IndicatorStorage {

    override fun observe(): Observable<IndicatorStorageEvent> {
        // Because fromCallable defers the scan until subscription, each subscriber rescans the
        // directory and sees its current contents.
        return Observable.fromCallable {
            val indicatorDataProviders = ArrayList<IndicatorCalculatorFactory>()

            try {
                Files.newDirectoryStream(directory).use { files ->
                    for (file in files) {
                        // A directory is skipped even if its name passes the filter, for example a
                        // folder named 'extra.dxs'.
                        if (fileFilter.test(file) && !Files.isDirectory(file)) {
                            try {
                                val scriptResource = FileSystemResource(file)
                                // For example, 'rsi.dxs' gives the script name 'rsi'.
                                val scriptName = com.google.common.io.Files.getNameWithoutExtension(file.fileName.toString())
                                val scriptFileSource = DxScriptSourceCodeFactory.create(scriptName, scriptResource)
                                val indicatorDataProviderFactory =
                                        scriptIndicatorDataProviderFactory.loadScriptIndicator(scriptFileSource)

                                indicatorDataProviders.add(indicatorDataProviderFactory)
                            } catch (ex: Exception) {
                                log.error("Failed to parse script '$file', ignoring it", ex)
                            }
                        }
                    }
                }
            } catch (ex: NoSuchFileException) {
                log.error("Directory '$directory' not found", ex)
            } catch (ex: IOException) {
                log.error("Failed to load scripts", ex)
            }

            IndicatorStorageEvent.indicatorAddedEvent(indicatorDataProviders)
        }
    }

    companion object {
        private val log = LoggerFactory.getLogger(StaticDirectoryScriptIndicatorStorage::class.java)

        @JvmStatic
        val DEFAULT_FILE_FILTER = Predicate<Path> { it.toString().endsWith(".dxs") }
    }
}
