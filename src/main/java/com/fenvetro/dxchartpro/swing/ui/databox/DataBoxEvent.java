package com.fenvetro.dxchartpro.swing.ui.databox;

/**
 * A foldable data box was folded or unfolded.
 */
public enum DataBoxEvent {
    FOLD,
    /**
     * After UNFOLD the controller sizes the fixed infobox twice, because unfolding changes its
     * preferred size.
     */
    UNFOLD
}
