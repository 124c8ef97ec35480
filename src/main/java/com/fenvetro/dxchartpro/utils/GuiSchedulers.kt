/*
 * Supplies RxJava 3 and RxJava 1 schedulers that execute work on the Swing event dispatch thread,
 * either inline when already on it or always queued there.
 */
package com.fenvetro.dxchartpro.utils

import io.reactivex.rxjava3.schedulers.Schedulers

import javax.swing.SwingUtilities

import kotlin.jvm.JvmField

import rx.Scheduler

object GuiSchedulers {
    // Runs the task right away on the event dispatch thread, otherwise posts it there
    @JvmField
    val SWING_RUN_NOW_OR_LATER_SCHEDULER =
        Schedulers.from { task: Runnable ->
            if (SwingUtilities.isEventDispatchThread()) {
                task.run()
            } else {
                SwingUtilities.invokeLater(task)
            }
        }

    /**
     * Always queues, so a task scheduled from the event dispatch thread runs only after the
     * current event finishes.
     */
    @JvmField
    val SWING_RUN_LATER_SCHEDULER = Schedulers.from(SwingUtilities::invokeLater)

    /**
     * Same queued behaviour for callers on the RxJava 1 API.
     */
    @JvmField
    val SWING_RUN_LATER_SCHEDULER_RX1: Scheduler = rx.schedulers.Schedulers.from(SwingUtilities::invokeLater)
}
