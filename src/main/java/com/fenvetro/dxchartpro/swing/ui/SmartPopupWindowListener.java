package com.fenvetro.dxchartpro.swing.ui;

import com.fenvetro.dxchartpro.SystemTimeProvider;
import com.google.common.annotations.VisibleForTesting;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Implements rule which closes {@link SmartPopup} and all it's parents who won't be focused
 */
class SmartPopupWindowListener extends WindowAdapter {
    // Closing is suppressed for this long after the popup is activated or focused.
    @VisibleForTesting
    static final int PROTECTIVE_DELAY_MS = 100;

    private final SmartPopup popup;
    private final SystemTimeProvider timeProvider;

    private long activatedAt;
    private long focusedAt;

    public SmartPopupWindowListener(SmartPopup popup, SystemTimeProvider timeProvider) {
        this.popup = popup;
        this.timeProvider = timeProvider;
    }

    @Override
    public void windowActivated(WindowEvent e) {
        activatedAt = timeProvider.currentTimeMillis();
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
        closeIfNeeded(activatedAt, e);
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        focusedAt = timeProvider.currentTimeMillis();
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        closeIfNeeded(focusedAt, e);
    }

    /**
     * Closing is skipped only when preventImmediateClose asks for it.
     */
    private void closeIfNeeded(long initialTime, WindowEvent e) {
        if (preventImmediateClose(initialTime, e)) {
            return;
        }
        closePopupHierarchy(popup, e);
    }

    @VisibleForTesting
    boolean preventImmediateClose(long initialTime, WindowEvent e) {
        // Nested popups never get the delay; only a root popup is protected.
        if (popup.getParent() instanceof SmartPopup) {
            return false;
        }
        // Within the protective delay a root popup keeps the focus unless it moves to a child popup.
        long passedTime = timeProvider.currentTimeMillis() - initialTime;
        if (passedTime < PROTECTIVE_DELAY_MS &&
            popup.isShowing() &&
            (e.getOppositeWindow() == null || e.getOppositeWindow().getParent() != popup)) {
            // Focus is taken back so that a focus jitter right after opening does not close the
            // popup.
            popup.requestFocus();
            return true;
        }
        return false;
    }

    @VisibleForTesting
    static void closePopupHierarchy(SmartPopup popup, WindowEvent e) {
        Window oppositeWindow = e.getOppositeWindow();
        // If oppositeWindow is null, then we are moving to other application (alt+tab).
        // In this case the whole hierarchy is closed, or only up to the parent
        // if the popup requested closing
        Container oppositeWindowParent =
            (oppositeWindow == null) ? (popup.isCloseRequested() ? popup.getParent() : null)
                : oppositeWindow.getParent();

        // We should close all popups until we reach the one we should move focus to.
        SmartPopup smartPopup = popup;
        // Walks up the owner chain, closing each popup until it reaches the window gaining focus
        // or its parent; it stops at the first non-popup parent.
        while (smartPopup != oppositeWindow && smartPopup != oppositeWindowParent) {
            smartPopup.close();
            Container parent = smartPopup.getParent();
            if (parent instanceof SmartPopup) {
                smartPopup = (SmartPopup) parent;
            } else {
                break;
            }
        }
    }
}
