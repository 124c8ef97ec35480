/*
 * Lays out a row of data-box line elements inside one transparent panel, and shows each element's
 * optional controls as an overlay only while the mouse is over that element. `addElements`
 * rebuilds everything. It detaches each element's direct child named "ControlsContainer" and
 * places it on a higher layer of a `JLayeredPane`, at the right edge. The `controls` map links
 * each element panel to its controls panel, or to null when the element had none. A single shared
 * mouse listener, `stateUpdater`, recomputes every overlay's visibility on enter and exit. Sizes
 * are pushed by hand through the private `setBounds(Dimension)`, which first trims every panel to
 * the available width.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.line;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxView;
import com.fenvetro.dxchartpro.swing.util.UIUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("WeakerAccess")
public class LineDataBox extends JPanel implements DataBoxView {

    /**
     * Style values read once per class; they supply the border insets, layout constraints and
     * bounds origin used below.
     */
    private static final StylesParser STYLES = StylesParser.instantiate();
    private static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(
            STYLES.LINE_DATABOX_EMPTY_BORDER_TOP,
            STYLES.LINE_DATABOX_EMPTY_BORDER_LEFT,
            STYLES.LINE_DATABOX_EMPTY_BORDER_BOTTOM,
            STYLES.LINE_DATABOX_EMPTY_BORDER_RIGHT);
    /**
     * Modes for which `visibleFor` returns true; any other mode, including null, gives false.
     */
    public static final List<CrosshairMode> SHOWN_FOR_MODES = Arrays.asList(
            CrosshairMode.WITH_DATABOX, CrosshairMode.WITHOUT_DATABOX, CrosshairMode.NO_CROSS_NO_DATABOX);
    /**
     * Extra pixels added to the width of each pane that carries controls.
     */
    private static final int LEFT_MARGIN = 6;

    /**
     * One listener instance is attached to the box, each pane, each element view and each controls
     * component. Sharing the instance is what lets `installMouseListener` remove it before adding
     * it, so it is never stacked.
     */
    private final MouseListener stateUpdater;
    /**
     * HashMap, so there is no iteration order. `addElements` clears and refills it; `stateUpdater`
     * and `updatePanelsSize` read it.
     */
    private final Map<Component, JComponent> controls = new HashMap<>();

    public LineDataBox() {
        super(new MigLayout(STYLES.LINE_DATABOX_LAYOUT_ELEMENT_CONSTRAINT,
                STYLES.LINE_DATABOX_LAYOUT_COL_CONSTRAINT,
                STYLES.LINE_DATABOX_LAYOUT_ROW_CONSTRAINT));
        setOpaque(false);
        setBorder(null);
        // Re-applying the current size through the Dimension overload re-trims the panels. AWT
        // fires a resize only when the size actually changes, so this does not recurse.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                setBounds(getSize());
            }

            @Override
            public void componentShown(ComponentEvent e) {
                setBounds(getSize());
            }
        });
        stateUpdater = new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                updateControlsVisibility();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                updateControlsVisibility();
            }

            // A controls panel is shown only when the cursor is over its element panel, or over
            // the panel itself while it is showing. The cursor must also be over the whole box,
            // and no chart popup may be open. Moving from the element onto the overlay therefore
            // keeps it visible.
            private void updateControlsVisibility() {
                boolean hasPopups = UIUtils.isChartPopupOpened();
                for (Map.Entry<Component, JComponent> entry : controls.entrySet()) {
                    Component controlsPanel = entry.getValue();
                    // A null value marks an element without controls.
                    if (controlsPanel != null) {
                        boolean visibility =
                                (com.fenvetro.dxchartpro.utils.UIUtils.checkMouseCursorOverComponent(entry.getKey()) ||
                                        (controlsPanel.isShowing() && com.fenvetro.dxchartpro.utils.UIUtils.checkMouseCursorOverComponent(controlsPanel)))
                                        && com.fenvetro.dxchartpro.utils.UIUtils.checkMouseCursorOverComponent(LineDataBox.this)
                                        && !hasPopups;
                        controlsPanel.setVisible(visibility);
                    }
                }
            }
        };

        // The box listens too, so leaving the box entirely hides every overlay.
        addMouseListener(stateUpdater);
    }

    @Override
    public JComponent getComponent() {
        return this;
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
        setVisible(isVisible);
    }

    @Override
    public void addElements(List<JComponent> elements, List<JComponent> headers) {
        // Previous children and map entries are discarded before the rebuild.
        removeAll();
        controls.clear();
        for (JComponent cmp : elements) {
            // Only direct children are searched; the first Container named exactly
            // "ControlsContainer" is taken.
            Component controlsContainer = Arrays.stream(cmp.getComponents())
                    .filter(c -> c instanceof Container && Objects.equals(c.getName(), "ControlsContainer"))
                    .findFirst()
                    .orElse(null);
            if (controlsContainer != null) {
                // Detached from the element so that it can be re-hosted in the overlay.
                cmp.remove(controlsContainer);
            }
            Component elementPanel = createElementPanel(cmp);
            // When the element changes size, its panel is refitted and the box is set to the
            // parent's width and its own preferred height. This assumes the box has a parent by
            // then.
            cmp.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    super.componentResized(e);
                    updateComponentSize(elementPanel, cmp);
                    setBounds(new Dimension(getParent().getWidth(), getPreferredSize().height));
                }
            });
            updateComponentSize(elementPanel, cmp);
            JComponent controlsPanel = controlsContainer == null ? null : createControlsPanel(controlsContainer);
            // Elements without controls go straight into the box. They still get a map entry with
            // a null value, so `updatePanelsSize` trims them.
            if (controlsContainer == null) {
                add(elementPanel);
                controls.put(elementPanel, null);
                elementPanel.setSize(elementPanel.getPreferredSize());
                continue;
            }
            // `JLayeredPane` has no layout manager by default, so the positions and sizes of its
            // children are set by hand here and in the listeners below.
            JLayeredPane pane = new JLayeredPane();
            pane.add(elementPanel);
            // The element sits on layer 0 and the controls on layer 100, so the controls paint
            // over the element's right end.
            pane.setLayer(elementPanel, 0);
            pane.add(controlsPanel);
            pane.setLayer(controlsPanel, 100);
            pane.moveToFront(controlsPanel);
            controlsPanel.setVisible(false);
            add(pane);

            // Right-aligns the controls within the part of the pane that the parent does not clip.
            // Example: a pane 200 wide at x 50 in a parent 220 wide is visible for 170, so
            // controls 40 wide go to x 130.
            pane.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    int visibleWidth = pane.getParent() != null ?
                            Math.min(pane.getWidth(), pane.getParent().getWidth() - pane.getX()) : pane.getWidth();
                    controlsPanel.setLocation(visibleWidth - controlsPanel.getWidth(), 0);
                }
            });

            controls.put(elementPanel, controlsPanel);
            pane.addMouseListener(stateUpdater);

            Dimension elementPanelSize = elementPanel.getPreferredSize();
            Dimension controlsSize = controlsPanel.getPreferredSize();
            // Example: an element of 120x18 with controls of 60x20 gives a pane of 126x20.
            Dimension selectedSize = new Dimension(
                    Math.max(elementPanelSize.width, controlsSize.width) + LEFT_MARGIN,
                    Math.max(elementPanelSize.height, controlsSize.height)
            );
            pane.setMinimumSize(selectedSize);
            pane.setSize(selectedSize);
            pane.setBorder(null);
        }
        revalidate();
        // Without a parent, `MAX_VALUE` lets min pick the preferred width. A parent width of 0
        // (not laid out yet) also falls back to the preferred width. Otherwise the width is the
        // smaller of the two, so a preferred 500 in a parent 300 wide gives 300.
        int parentWidth = getParent() == null ? Integer.MAX_VALUE : getParent().getSize().width;
        int width = parentWidth == 0 ? getPreferredSize().width : Math.min(getPreferredSize().width, parentWidth);
        setBounds(new Dimension(width, getPreferredSize().height));
    }

    /**
     * Hides panels whose preferred height is 2 or less, or whose width is 0. Otherwise it uses the
     * preferred width and a height of at least the inner component's current height.
     */
    private static void updateComponentSize(Component component, Component inner) {
        Dimension preferredSize = component.getPreferredSize();
        if (preferredSize.height <= 2 || preferredSize.width == 0) {
            component.setVisible(false);
        } else {
            component.setVisible(true);
            component.setSize(
                    preferredSize.width,
                    Math.max(preferredSize.height, inner.getSize().height));
        }
    }

    /**
     * Right-aligned, gapless and transparent. The listener goes on the container and on its direct
     * children, so hovering over a child control still triggers the visibility check.
     */
    private JComponent createControlsPanel(Component controlsContainer) {
        JComponent panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panel.setBorder(null);
        panel.setOpaque(false);
        panel.add(controlsContainer);
        panel.setSize(panel.getPreferredSize());

        installMouseListener(controlsContainer);
        if (controlsContainer instanceof Container) {
            for (Component cmp : ((Container) controlsContainer).getComponents()) {
                installMouseListener(cmp);
            }
        }
        return panel;
    }

    private Component createElementPanel(JComponent view) {
        JComponent panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.setBorder(null);
        panel.setOpaque(false);

        // The view gets the style border and is revalidated before the panel is measured, so the
        // preferred size includes it.
        view.setBorder(EMPTY_BORDER);
        view.setSize(view.getPreferredSize());
        panel.add(view);
        panel.revalidate();
        panel.setSize(panel.getPreferredSize());

        installMouseListener(view);

        return panel;
    }

    /**
     * Panels are trimmed before the box moves, which places the box at the style origin with the
     * given size.
     */
    private void setBounds(Dimension size) {
        updatePanelsSize(size);
        setBounds(STYLES.LINE_DATABOX_BOUND_X, STYLES.LINE_DATABOX_BOUND_Y, size.width, size.height);
    }

    /**
     * Each pane and its controls panel are stretched to run from the pane's x to the given width,
     * so the right-aligned controls end at the box's edge. Plain elements are cut to the same
     * remaining width at their preferred height. Example: width 400 with a pane at x 150 gives
     * 250.
     */
    private void updatePanelsSize(Dimension size) {
        int oneLineWidth = size.width;
        for (Map.Entry<Component, JComponent> entry : controls.entrySet()) {
            JComponent controlsPanel = entry.getValue();
            if (controlsPanel != null) {
                Component controlsPane = controlsPanel.getParent();
                Dimension newSize = new Dimension(oneLineWidth - controlsPane.getX(), controlsPane.getHeight());
                controlsPane.setSize(newSize);
                controlsPanel.setSize(newSize);
            } else {
                Component elementsPanel = entry.getKey();
                int cutWidth = oneLineWidth - elementsPanel.getX();
                elementsPanel.setSize(cutWidth, elementsPanel.getPreferredSize().height);
                elementsPanel.revalidate();
            }
        }
    }

    /**
     * Removing before adding means repeated calls on the same component leave one registration
     * instead of several.
     */
    private void installMouseListener(Component controlsContainer) {
        controlsContainer.removeMouseListener(stateUpdater);
        controlsContainer.addMouseListener(stateUpdater);
    }

}
