/*
 * Builds a foldable info panel for a chart: a scrolling column of element components under an
 * optional header row, plus a toggle button that shrinks the panel to the button alone and expands
 * it again. Each addElements call detaches the mouse listeners it attached before and rebuilds the
 * whole view from the stored lists, using the current fold flag. A button click flips that flag,
 * changes the view, and pushes FOLD or UNFOLD to every subscriber of the event observable. Mouse
 * moves over the scroll pane and the elements are forwarded to the parent, so the chart underneath
 * still receives them.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.infobox;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJScrollPaneFactory;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxEvent;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxView;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class FoldableInfoDataBox implements DataBoxView {

    /**
     * visibleFor returns true only for these two modes; every other crosshair mode hides the box.
     */
    private static final Collection<CrosshairMode> SHOWN_FOR_MODES = Arrays.asList(
        CrosshairMode.CROSSHAIR,
        CrosshairMode.NO);

    private static final StylesParser STYLES = StylesParser.instantiate();

    /**
     * Filled and emptied by the subscriptions made in getDataBoxEventObservable; the same
     * subscriber subscribed twice is held twice, and one unsubscribe removes only its first entry.
     */
    private final Collection<Subscriber<? super DataBoxEvent>> observers = new ArrayList<>();

    private final JComponent view = DxJPanelFactory
            .createTranslucentJPanel(new MigLayout(STYLES.FOLDABLE_INFO_DATABOX_LAYOUT_CONSTRAINT));

    private final InfoboxSettings settings;

    /**
     * Starts true, so the first build shows the expanded layout.
     */
    private boolean unfolded = true;

    /**
     * Set only by addElements; initialize iterates both lists, so addElements must run before
     * setViewFolded or a button click.
     */
    private List<JComponent> elements;
    private List<JComponent> headers;

    /**
     * Keyed by component, so each component holds one recorded listener; deinitialize uses this
     * map to detach everything initialize attached.
     */
    private final Map<Component, MouseAdapter> mouseListeners = new HashMap<>();

    public FoldableInfoDataBox(InfoboxSettings settings) {
        this.settings = settings;
        // Any property change on the panel reapplies the theme background with
        // STYLES.INFOBOX_OPACITY as alpha; setting an equal color fires no further change, which
        // stops this listener from re-entering itself.
        view.addPropertyChangeListener(evt -> {
            Color color = buildColor();
            view.setBackground(color);
        });
    }

    @Override
    public Component getComponent() {
        return view;
    }

    @Override
    public boolean visibleFor(CrosshairMode mode) {
        return SHOWN_FOR_MODES.contains(mode);
    }

    @Override
    public boolean isVisibleOutsideSubgraph() {
        return true;
    }

    @Override
    public void setViewVisible(boolean isVisible) {
        view.setVisible(isVisible);
    }

    @Override
    public void addElements(List<JComponent> elements, List<JComponent> headers) {
        // Detaches the previous listeners first; otherwise components that are rebuilt would keep
        // stale adapters that forward events twice.
        deinitialize();

        this.elements = elements;
        this.headers = headers;

        initialize();
    }

    @Override
    public boolean isViewFolded() {
        return !unfolded;
    }

    @Override
    public void setViewFolded(boolean folded) {
        unfolded = !folded;
        // Rebuilds with the same lists so the layout follows the new flag; unlike a button click,
        // no FOLD or UNFOLD event is sent.
        addElements(elements, headers);
    }

    @Override
    public Observable<DataBoxEvent> getDataBoxEventObservable() {
        // Each subscriber is added when it subscribes; the attached Subscription removes it on
        // unsubscribe and reports it unsubscribed once it is no longer in the list.
        return Observable.create(subscriber -> {
            observers.add(subscriber);
            subscriber.add(new Subscription() {
                @Override
                public void unsubscribe() {
                    observers.remove(subscriber);
                }
                @Override
                public boolean isUnsubscribed() {
                    return !observers.contains(subscriber);
                }
            });
        });
    }

    private void initialize() {
        view.removeAll();

        // The cast holds because createScrollPane always returns a JScrollPane.
        JScrollPane scrollPane = (JScrollPane) createScrollPane(elements);
        MouseAdapter scrollPaneMouseListener = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                view.getParent().dispatchEvent(e);
            }
        };
        scrollPane.addMouseMotionListener(scrollPaneMouseListener);
        mouseListeners.put(scrollPane, scrollPaneMouseListener);
        // Repaints the parent on every scroll step so the translucent box is redrawn over the
        // chart.
        scrollPane.getVerticalScrollBar().addAdjustmentListener(e -> view.getParent().repaint());

        JComponent button = DxJPanelFactory
                .createJPanel(new MigLayout(STYLES.FOLDABLE_INFO_DATABOX_LAYOUT_BUTTON_CONSTRAINT));

        button.setOpaque(false);
        // The tooltip names the action a click will perform: collapse while expanded, expand while
        // folded.
        button.setToolTipText(unfolded
                ?
                L10N.getMessage(ChartControlsMessageBundle.COLLAPSE_INFO_BOX)
                :
                L10N.getMessage(ChartControlsMessageBundle.EXPAND_INFO_BOX));
        JLabel buttonLabel = buildFoldableButtonLabel();

        MouseAdapter buttonMouseListener = new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // mouseReleased also fires when a press ends outside the button; the bounds check,
                // in button coordinates, keeps a drag off the button from toggling.
                if (button.contains(e.getPoint())) {
                    if (unfolded) {
                        unfolded = false;

                        // Folding only swaps the children for the button and keeps the current
                        // listeners, instead of running a full rebuild.
                        view.removeAll();
                        view.add(button);
                        buttonLabel.setText(settings.getOpenIcon());
                        button.setToolTipText(L10N.getMessage(ChartControlsMessageBundle.EXPAND_INFO_BOX));
                        // Runs exit handling after the relayout so the hover background is cleared
                        // once the view has shrunk.
                        SwingUtilities.invokeLater(() -> mouseExited(e));

                        observers.forEach(listener -> listener.onNext(DataBoxEvent.FOLD));

                    } else {
                        unfolded = true;

                        button.setToolTipText(L10N.getMessage(ChartControlsMessageBundle.COLLAPSE_INFO_BOX));
                        // Unfolding runs a full rebuild, which creates a new button and label; the
                        // current button and its listener are detached and dropped.
                        addElements(elements, headers);

                        observers.forEach(listener -> listener.onNext(DataBoxEvent.UNFOLD));
                    }
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                button.setOpaque(true);
                button.setBackground(ThemeLoader.getCurrentTheme().getInfoboxHoverBackgroundColor().toColor());
                button.repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                button.setOpaque(false);
                button.repaint();
            }
        };
        button.addMouseListener(buttonMouseListener);
        button.add(buttonLabel);
        mouseListeners.put(button, buttonMouseListener);

        // One adapter per element covers both mouse and motion events: entering or leaving
        // repaints the parent, and moves are forwarded to it.
        elements.forEach(element -> {
            MouseAdapter mouseListener = new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    view.getParent().repaint();
                }
                @Override
                public void mouseExited(MouseEvent e) {
                    view.getParent().repaint();
                }
                @Override
                public void mouseMoved(MouseEvent e) {
                    view.getParent().dispatchEvent(e);
                }
            };
            element.addMouseListener(mouseListener);
            element.addMouseMotionListener(mouseListener);
            mouseListeners.put(element, mouseListener);
        });

        if (unfolded) {
            // With no headers the button stands alone above the list; otherwise createTopPanel
            // puts it beside the first header only.
            if (headers.isEmpty()) {
                view.add(button, STYLES.FOLDABLE_INFO_DATABOX_UNFOLDED_EMPTY_HEADERS_CONSTRAINT);
            } else {
                view.add(createTopPanel(headers, button));
            }
            view.add(scrollPane, STYLES.FOLDABLE_INFO_DATABOX_UNFOLDED_NOT_EMPTY_HEADERS_CONSTRAINT);
        } else {
            view.add(button);
            // The label is built with the close icon, so a folded build switches it to the open
            // icon.
            buttonLabel.setText(settings.getOpenIcon());
        }
    }

    private void deinitialize() {
        // Removes each adapter as both kinds of listener; AWT ignores removing a listener that was
        // never added, so button adapters registered only as mouse listeners are handled too.
        for (Map.Entry<Component, MouseAdapter> entry : mouseListeners.entrySet()) {
            MouseAdapter listener = entry.getValue();
            entry.getKey().removeMouseListener(listener);
            entry.getKey().removeMouseMotionListener(listener);
        }
        mouseListeners.clear();
    }

    private JLabel buildFoldableButtonLabel() {
        String closeIconText = settings.getCloseIcon();
        JLabel buttonLabel = DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildFoldableInfoLabelId(closeIconText),
                closeIconText);
        buttonLabel.setOpaque(false);
        buttonLabel.setFont(settings.getIconFont());
        return buttonLabel;
    }

    private static Component createTopPanel(List<JComponent> headers, Component button) {
        JComponent topPanel = DxJPanelFactory
                .createJPanel(new MigLayout(STYLES.FOLDABLE_INFO_DATABOX_TOP_PANEL_LAYOUT_CONSTRAINT));
        topPanel.setOpaque(false);
        // Only the first header is laid out; any later headers in the list are not shown.
        topPanel.add(headers.get(0), STYLES.FOLDABLE_INFO_DATABOX_TOP_PANEL_HEADER_CONSTRAINT);
        topPanel.add(button, STYLES.FOLDABLE_INFO_DATABOX_TOP_PANEL_BUTTON_CONSTRAINT);
        return topPanel;
    }

    private static Component createScrollPane(Iterable<JComponent> elements) {
        JComponent panel = DxJPanelFactory
                .createJPanel(new MigLayout(STYLES.FOLDABLE_INFO_DATABOX_SCROLL_PANEL_CONSTRAINT));
        panel.setOpaque(false);
        elements.forEach(element -> panel.add(element, STYLES.FOLDABLE_INFO_DATABOX_SCROLL_PANEL_ELEMENT_CONSTRAINT));
        // Scrolls vertically only when the content is taller than the space; horizontal scrolling
        // is never offered.
        JScrollPane scrollPane = DxJScrollPaneFactory.createJScrollPane(
                panel,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
        );
        // The pane, its viewport and the inner panel are all non-opaque, so the box's translucent
        // background shows through behind the elements.
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        return scrollPane;
    }

    private static Color buildColor() {
        ChartColor chartColor = ThemeLoader.getCurrentTheme().getAppBackgroundColor();
        // Keeps the theme's RGB and replaces its alpha with STYLES.INFOBOX_OPACITY; the Color
        // constructor accepts only values from 0 to 255 for each part.
        return new Color(
                chartColor.getRed(),
                chartColor.getGreen(),
                chartColor.getBlue(),
                STYLES.INFOBOX_OPACITY);
    }

}
