package com.fenvetro.dxchartpro.swing.ui.databox;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;

import rx.Observable;

/**
 * One form of the data box (line, floating infobox, fixed infobox) holding the element views.
 */
public interface DataBoxView {
    Component getComponent();

    /**
     * DataBoxController shows a view and builds its elements only when this is true for the
     * current crosshair mode.
     */
    boolean visibleFor(CrosshairMode mode);

    /**
     * When false, the view is hidden while the cursor is outside the subgraph width.
     */
    boolean isVisibleOutsideSubgraph();

    void setViewVisible(boolean isVisible);

    void addElements(List<JComponent> elements, List<JComponent> headers);

    /**
     * Views that cannot fold are never folded and send no fold events.
     */
    default boolean isViewFolded() {
        return false;
    }

    default void setViewFolded(boolean folded) {
    }

    /**
     * The empty default completes at once, so subscribers never receive an event from views that
     * cannot fold.
     */
    default Observable<DataBoxEvent> getDataBoxEventObservable() {
        return Observable.empty();
    }
}
