package com.fenvetro.dxchartpro.indicator.service

import com.dxfeed.event.candle.Candle
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Scheduler
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.slf4j.Marker

/**
 * Responsible for processing candles at a similar rate as they arrive, sending them to consumers.
 *
 * @param processCandles A closure that will handle the processing of the candles.
 */
class CandlesProcessor(private val marker: Marker, private val processCandlesScheduler: Scheduler, private val processCandles: (List<Candle>) -> Unit) {

    // A thread-safe list to buffer candles for processing
    private val incomingBufferedCandles: AtomicReference<List<Candle>> = AtomicReference<List<Candle>>(emptyList())

    // A lock object for thread synchronization
    private val lock = Object()

    // A flag to display if the candles are being processed now or not
    private val isProcessingCandlesBatch = AtomicBoolean(false)

    // The Executor service to handle the processing thread
    private val executorService: ExecutorService = Executors.newSingleThreadExecutor()

    // Atomic flag to control the running state of the processor
    private var isRunning = AtomicBoolean(true)

    private val log: Logger = LoggerFactory.getLogger(javaClass)

    // The future object representing the result of an asynchronous computation
    internal var future: Future<*>? = null

    /**
     * Starts the processing thread.
     */
    fun startProcessing() {
        future = executorService.submit(Runnable { this.processLoop() })
    }

    /**
     * Stops the processor and shuts down the executor service.
     */
    fun destroy() {
        isRunning.set(false)
        executorService.shutdown()
        // Cancel with interruption is needed because the loop may be blocked in lock.wait, where
        // the running flag alone is never rechecked.
        future?.cancel(true)
        log.trace(marker, "CandlesProcessor has been destroyed")
    }

    /**
     * Loop to process candles. Involves waiting and processing based on the state of the candle batch.
     */
    private fun processLoop() {
        while (isRunning.get()) {
            var batchCandlesToProcess: List<Candle>? = null

            synchronized<Unit>(lock) {
                // The loop waits while there is nothing buffered or a batch is still with the
                // consumer, so only one batch is processed at a time. Candles arriving meanwhile
                // keep accumulating into the next batch.
                while (incomingBufferedCandles.get().isEmpty() || isProcessingCandlesBatch.get()) {
                    try {
                        log.trace(marker, "CandlesProcessor thread is going to sleep. Reason: do we have candles ${!incomingBufferedCandles.get().isEmpty()}, are the candles being processed now ${isProcessingCandlesBatch.get()} ")
                        lock.wait()
                        log.trace(marker, "CandlesProcessor thread has been awakened")
                    } catch (e: InterruptedException) {
                        // The interrupt status is restored before leaving the loop. destroy
                        // cancels the future with interruption, which ends the thread here.
                        Thread.currentThread().interrupt()
                        return
                    }
                }

                if (!isProcessingCandlesBatch.get()) {
                    // Get the batch and reset the buffer
                    batchCandlesToProcess = incomingBufferedCandles.getAndSet(emptyList())
                    log.trace(marker, "A new batch is ready to be processed, size:" + batchCandlesToProcess!!.size)
                    isProcessingCandlesBatch.set(true)
                }
            }

            batchCandlesToProcess?.let { batchCandlesToProcess ->
                Completable.fromRunnable {
                    log.trace(marker, "A batch of candles has been sent to consumer, size:" + batchCandlesToProcess.size)
                    processCandles(batchCandlesToProcess)
                    log.trace(marker, "The consumer work is done")
                }
                    .subscribeOn(processCandlesScheduler)
                    .doFinally {
                        synchronized<Unit>(lock) {
                            isProcessingCandlesBatch.set(false)
                            lock.notify()
                        }
                    }
                    .subscribe()
            }
        }
    }

    /**
     * Called when new candle data is received. Atomically adds to the buffer.
     *
     * @param candles The list of candles received from the data source.
     */
    fun onCandlesReceived(candles: List<Candle>) {
        synchronized<Unit>(lock) {
            // Each call concatenates into a new list rather than mutating one, so a batch already
            // handed to the consumer is never changed afterwards.
            incomingBufferedCandles.getAndAccumulate(candles) { list1: List<Candle>, list2: List<Candle> ->
                ArrayList<Candle>(list1 + list2)
            }
            log.trace(marker, "A new batch of candles has been received, size:" + candles.size + ", total size:" + incomingBufferedCandles.get().size)
            lock.notify()
        }
    }
}
