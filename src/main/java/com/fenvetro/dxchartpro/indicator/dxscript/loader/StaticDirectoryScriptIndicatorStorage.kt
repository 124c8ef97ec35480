/*
 * Loads script indicators from the files of one directory each time its event stream is
 * subscribed. observe() scans the directory and turns each accepted regular file into a script
 * source named after the file. It hands that source to the loader and collects the resulting
 * factories into a single indicator-added event. A failure on one file is logged and that file is
 * skipped. A missing or unreadable directory is logged too, and the event carries whatever was
 * collected before the error, possibly an empty list.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.loader

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorFactory
import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorStorage
import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorStorageEvent
import com.fenvetro.dxchartpro.indicator.dxscript.shell.DxScriptSourceCodeFactory
import io.reactivex.rxjava3.core.Observable
import org.slf4j.LoggerFactory
import org.springframework.core.io.FileSystemResource
import java.io.IOException
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.util.ArrayList
import java.util.function.Predicate

class StaticDirectoryScriptIndicatorStorage @JvmOverloads constructor(
    private val scriptIndicatorDataProviderFactory: ScriptIndicatorLoader,
    private val directory: Path,
    private val fileFilter: Predicate<Path> = DEFAULT_FILE_FILTER
) : IndicatorStorage {
    /**
     * Emits one event and completes. The scan runs on subscription, not at construction, so every
     * subscriber rereads the directory.
     */
    override fun observe(): Observable<IndicatorStorageEvent> {
        return Observable.fromCallable {
            val indicatorDataProviders: MutableList<IndicatorCalculatorFactory> = ArrayList()
            try {
                Files.newDirectoryStream(directory).use { files ->
                    for (file in files) {
                        // The filter is tested before the directory check, so a directory whose
                        // name passes the filter is still skipped.
                        if (fileFilter.test(file) && !Files.isDirectory(file)) {
                            try {
                                val scriptResource = FileSystemResource(file)
                                // The script name is the file name without its extension, so
                                // "trend.dxs" becomes "trend".
                                val scriptFileSource = DxScriptSourceCodeFactory.create(
                                    com.google.common.io.Files.getNameWithoutExtension(file.fileName.toString()),
                                    scriptResource
                                )
                                val factory =
                                    scriptIndicatorDataProviderFactory.loadScriptIndicator(scriptFileSource)
                                indicatorDataProviders.add(factory)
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
        @JvmStatic
        val DEFAULT_FILE_FILTER: Predicate<Path> = Predicate { path: Path -> path.toString().endsWith(".dxs") }
        private val log = LoggerFactory.getLogger(StaticDirectoryScriptIndicatorStorage::class.java)
    }
}
