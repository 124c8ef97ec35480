package com.fenvetro.dxchartpro.utils

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import javax.swing.SwingUtilities

object GuiSchedulers {

    /**
     * RxJava scheduler that will execute given subscription on the Swing event dispatch thread if current thread isn't
     * already the event dispatch thread. If current thread is the event disptach thread (EDT) then
     * subscription is executed immediately otherwise it will be executed at some point in the future.
     *
     *
     * Subscriptions on this scheduler are canceled at the nearest event dispatch in EDT without calling
     * `Disposable.dispose()` method.
     *
     * @see SWING_RUN_LATER_SCHEDULER
     */
    @JvmField val SWING_RUN_NOW_OR_LATER_SCHEDULER: Scheduler = Schedulers.from {
        // Running inline on the EDT keeps ordering with the current event; elsewhere the task is
        // queued.
        when {
            SwingUtilities.isEventDispatchThread() -> it.run()
            else -> SwingUtilities.invokeLater(it)
        }
    }

    /**
     * RxJava scheduler that will always execute given subscriptions at some point in the future on the Swing
     * event dispatch thread. Even if this scheduler is used from the event dispatch thread, the subscriptions will be
     * executed some time later.
     *
     *
     * Subscriptions on this scheduler are canceled at the nearest event dispatch in EDT without calling
     * `Disposable.dispose()` method.
     *
     * @see SWING_RUN_NOW_OR_LATER_SCHEDULER
     */
    @JvmField val SWING_RUN_LATER_SCHEDULER: Scheduler = Schedulers.from(SwingUtilities::invokeLater)

    /**
     * RxJava1.x scheduler that will always execute given subscriptions at some point in the future on the Swing
     * event dispatch thread. Even if this scheduler is used from the event dispatch thread, the subscriptions will be
     * executed some time later.
     *
     *
     * Subscriptions on this scheduler are canceled at the nearest event dispatch in EDT without calling
     * `rx.Subscription.unsubscribe()` method.
     *
     * @see SWING_RUN_NOW_OR_LATER_SCHEDULER
     */
    @JvmField val SWING_RUN_LATER_SCHEDULER_RX1: rx.Scheduler = rx.schedulers.Schedulers.from(SwingUtilities::invokeLater)
}
