/*
 * Transparent panel that lays infobox elements out along a MigLayout line and shows each element's
 * controls only while the mouse is over that element. addElements rebuilds the content from
 * scratch. For each element it detaches the child containers named "ControlsContainer" and
 * "IndicatorState" and wraps the element and its state in an element panel. When controls exist,
 * it stacks that panel under a right-aligned controls panel in a JLayeredPane. The controls and
 * states maps, keyed by element panel, are shared by the mouse listener and the sizing code.
 * setBounds(Dimension) first stretches every row to the given width and then places the box, and
 * resize listeners on the box, elements and panes rerun it.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.line;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.subgraph.IndicatorsComponent;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxView;
import com.fenvetro.dxchartpro.utils.UIUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

public class LineDataBox extends JPanel implements DataBoxView {
    private static final StylesParser STYLES = StylesParser.instantiate();
    private static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(
            STYLES.LINE_DATABOX_EMPTY_BORDER_TOP,
            STYLES.LINE_DATABOX_EMPTY_BORDER_LEFT,
            STYLES.LINE_DATABOX_EMPTY_BORDER_BOTTOM,
            STYLES.LINE_DATABOX_EMPTY_BORDER_RIGHT);

    /**
     * visibleFor returns true only for these three crosshair modes.
     */
    public static final List<CrosshairMode> SHOWN_FOR_MODES = Arrays.asList(
            CrosshairMode.WITH_DATABOX, CrosshairMode.WITHOUT_DATABOX, CrosshairMode.NO_CROSS_NO_DATABOX);

    /**
     * Extra width added to each layered pane beyond the wider of its element and controls.
     */
    private static final int LEFT_MARGIN = 6;
    private final MouseListener stateUpdater;
    /**
     * Element panel to its controls panel; a null value marks an element that has no controls.
     */
    private final Map<Component, JComponent> controls = new HashMap<>();
    /**
     * Element panel to its detached indicator state; filled only for elements that have controls.
     */
    private final Map<Component, Component> states = new HashMap<>();

    public LineDataBox() {
        super(new MigLayout(STYLES.LINE_DATABOX_LAYOUT_ELEMENT_CONSTRAINT, STYLES.LINE_DATABOX_LAYOUT_COL_CONSTRAINT, STYLES.LINE_DATABOX_LAYOUT_ROW_CONSTRAINT));
        setOpaque(false);
        setBorder(null);

        // Both a resize and being shown rerun row sizing with the box's current size.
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

        // show/hide controls according to user mouse events
        stateUpdater = new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Entering the box, a pane or any listened view or control recomputes visibility
                // for all rows.
                updateControlsVisibility();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                updateControlsVisibility();
                // The source is the IndicatorsComponent itself or sits inside one; if the cursor
                // has left that component, a converted event is sent to the parent so it also sees
                // the exit.
                Component c = (Component) e.getSource();
                Component ic = c instanceof IndicatorsComponent ? c : (IndicatorsComponent) SwingUtilities.getAncestorOfClass(IndicatorsComponent.class, c);
                if (!UIUtils.checkMouseCursorOverComponent(ic))
                    getParent().dispatchEvent(UIUtils.createMouseEvent(e, ic));
            }

            private void updateControlsVisibility() {
                boolean hasPopups = com.fenvetro.dxchartpro.swing.util.UIUtils.isChartPopupOpened();
                for (Map.Entry<Component, JComponent> entry : controls.entrySet()) {
                    Component controlsPanel = entry.getValue();
                    if (controlsPanel != null) {
                        // Shown when the cursor is over the element panel, or over the controls
                        // panel while it is showing, and also inside this box, and no popup is
                        // open. Moving from an element onto its own controls keeps them visible
                        // through the second clause.
                        boolean visibility =
                                (UIUtils.checkMouseCursorOverComponent(entry.getKey()) ||
                                        controlsPanel.isShowing() && UIUtils.checkMouseCursorOverComponent(controlsPanel)) &&
                                        UIUtils.checkMouseCursorOverComponent(LineDataBox.this) && !hasPopups;
                        controlsPanel.setVisible(visibility);
                    }
                }
            }
        };
        addMouseListener(stateUpdater);

        // pass mouse movement events back to parent
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // Moves are forwarded unchanged so the parent keeps receiving motion that this
                // panel would otherwise consume.
                getParent().dispatchEvent(e);
            }
        });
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
        // Everything is rebuilt, and clearing both maps drops the old panels so the listener and
        // sizing code no longer touch them.
        removeAll();
        controls.clear();
        states.clear();

        for (JComponent cmp : elements) {
            // Both named children are removed from the element here, before the element panel is
            // built, so the view is measured without them and they can be placed elsewhere.
            Component controlsContainer = extractNamedComponent(cmp, "ControlsContainer");
            Component indicatorState = extractNamedComponent(cmp, "IndicatorState");
            Component elementPanel = createElementPanel(cmp, indicatorState);
            // Each element's resize resizes its panel and pane and then refits the box to the
            // parent's width.
            cmp.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    super.componentResized(e);
                    updateComponentSize(elementPanel, cmp);
                    updatePaneSize(elementPanel);
                    setBounds(new Dimension(getParent().getWidth(), getPreferredSize().height));
                }
            });
            // May hide the element panel if its preferred size is empty.
            updateComponentSize(elementPanel, cmp);

            JComponent controlsPanel = controlsContainer == null ? null : createControlsPanel(controlsContainer);
            if (controlsContainer == null) {
                add(elementPanel);
                // Without controls the panel is added directly; the null entry makes
                // updatePanelsSize stretch it to the remaining line width.
                controls.put(elementPanel, null);
                elementPanel.setSize(elementPanel.getPreferredSize()); // for valid initial size
            } else {
                states.put(elementPanel, indicatorState);

                // JLayeredPane has no layout manager, so every child and the pane itself are sized
                // explicitly. The controls sit on PALETTE_LAYER, above the element, over its right
                // end.
                JLayeredPane pane = new JLayeredPane();
                pane.add(elementPanel);
                pane.setLayer(elementPanel, JLayeredPane.DEFAULT_LAYER);
                pane.add(controlsPanel);
                pane.setLayer(controlsPanel, JLayeredPane.PALETTE_LAYER);
                pane.moveToFront(controlsPanel);
                // Hidden until the mouse listener decides otherwise.
                controlsPanel.setVisible(false);
                add(pane);
                pane.addComponentListener(new ComponentAdapter() {
                    @Override
                    public void componentResized(ComponentEvent e) {
                        updateControlsPanelLocation(pane, controlsPanel);
                    }
                });

                controls.put(elementPanel, controlsPanel);

                // The pane gets the same listener, so entering or leaving the row updates
                // visibility.
                pane.addMouseListener(stateUpdater);

                // Must follow the controls.put above, because updatePaneSize looks the controls up
                // in that map.
                updatePaneSize(elementPanel);

                pane.setBorder(null);
                pane.revalidate();
            }
        }

        revalidate();

        // With no parent the width is unbounded, and a parent of width 0 is treated as not laid
        // out yet, so preferred width is used. Example: preferred 400 and parent 300 give 300.
        int parentWidth = getParent() == null ? Integer.MAX_VALUE : getParent().getSize().width;
        int width = parentWidth == 0 ? getPreferredSize().width : Math.min(getPreferredSize().width, parentWidth);
        setBounds(new Dimension(width, getPreferredSize().height));
    }

    private static Component extractNamedComponent(Container component, String name) {
        // Only direct children that are containers with exactly this name match; the first one is
        // removed from the element and returned, or null if none.
        Component extracted = Arrays.stream(component.getComponents())
                .filter(c -> c instanceof Container && Objects.equals(c.getName(), name))
                .findFirst().orElse(null);
        if (extracted != null)
            component.remove(extracted);
        return extracted;
    }

    private static void updateControlsPanelLocation(Component pane, Component controlsPanel) {
        // The width is clipped to the parent's right edge, and the controls are placed flush right
        // at the top. Example: a pane at x 50, 400 wide, in a 300-wide parent shows 250, so
        // 60-wide controls go to x 190.
        int visibleWidth = pane.getParent() != null ?
                Math.min(pane.getWidth(), pane.getParent().getWidth() - pane.getX()) : pane.getWidth();
        controlsPanel.setLocation(visibleWidth - controlsPanel.getWidth(), 0);
    }

    private static void updateComponentSize(Component component, Component inner) {
        Dimension preferredSize = component.getPreferredSize();
        // A preferred height of 2 or less, or a width of 0, counts as empty and the panel is
        // hidden. Otherwise it gets its preferred width and at least the inner component's current
        // height.
        if (preferredSize.height <= 2 || preferredSize.width == 0) {
            component.setVisible(false);
        } else {
            component.setVisible(true);
            component.setSize(preferredSize.width, Math.max(preferredSize.height, inner.getSize().height));
            component.revalidate();
        }
    }

    private JComponent createControlsPanel(Component controlsContainer) {
        // Right-aligned flow with no gaps keeps the controls against the pane's right edge; the
        // explicit size is needed inside the layered pane.
        JComponent panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panel.setBorder(null);
        panel.setOpaque(false);
        panel.add(controlsContainer);
        panel.setSize(panel.getPreferredSize());

        // The container and each direct child get the listener, because children with their own
        // listeners receive events instead of their parent.
        installMouseListener(controlsContainer);
        if (controlsContainer instanceof Container) {
            for (Component cmp : ((Container) controlsContainer).getComponents())
                installMouseListener(cmp);
        }
        return panel;
    }

    /**
     * Builds a GridBag row with the indicator state in column 0 when present and the view next to
     * it, taking all extra width.
     */
    private Component createElementPanel(JComponent view, Component indicatorState) {
        JComponent panel = new JPanel(new GridBagLayout());
        panel.setBorder(null);
        panel.setOpaque(false);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.anchor = GridBagConstraints.CENTER;

        if (indicatorState != null) {
            // indicator state
            panel.add(indicatorState, gbc);
            gbc.gridx++;
        }

        // indicator view
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        // ensure left indent
        view.setBorder(EMPTY_BORDER);
        view.setSize(view.getPreferredSize());
        panel.add(view, gbc);

        panel.setSize(panel.getPreferredSize());
        panel.revalidate();

        installMouseListener(view);

        return panel;
    }

    /**
     * Rows are resized before the box itself gets its new bounds, using the x and y from the
     * styles.
     */
    private void setBounds(Dimension size) {
        updatePanelsSize(size);
        setBounds(STYLES.LINE_DATABOX_BOUND_X, STYLES.LINE_DATABOX_BOUND_Y, size.width, size.height);
    }

    private void updatePanelsSize(Dimension size) {
        // Every row treats the whole given width as one line and extends from its own x to the
        // right edge.
        int oneLineWidth = size.width;
        for (Map.Entry<Component, JComponent> entry : controls.entrySet()) {
            JComponent controlsPanel = entry.getValue();
            // make controls panel starts from path beginning
            if (controlsPanel != null) {
                Component controlsPane = controlsPanel.getParent(); // JLayeredPane
                Component indicatorState = states.get(entry.getKey());
                // The pane is made at least as tall as the detached indicator state.
                int desiredHeight = indicatorState == null ? controlsPane.getHeight() : Math.max(controlsPane.getHeight(), indicatorState.getHeight());
                Dimension newSize = new Dimension(oneLineWidth - controlsPane.getX(), desiredHeight);
                controlsPane.setSize(newSize);
                // The controls panel gets the full pane size, so the location below resolves to x
                // 0 and its right-aligned flow pushes the controls to the right end.
                controlsPanel.setSize(newSize);
                updateControlsPanelLocation(controlsPane, controlsPanel);
            } else {
                // component not in JLayeredPane => not containing panel with controls
                // so its width should be the same to it's background (elements panel) panel
                Component elementsPanel = entry.getKey();
                // Rows without controls are cut to the width left from their x to the line end, at
                // their preferred height.
                int cutWidth = oneLineWidth - elementsPanel.getX();
                elementsPanel.setSize(cutWidth, elementsPanel.getPreferredSize().height);
                elementsPanel.revalidate();
            }
        }
    }

    private void updatePaneSize(Component elementPanel) {
        Component pane = elementPanel.getParent();
        Component controlsPanel = controls.get(elementPanel);
        // Does nothing before the element panel is inside a pane or when it has no controls.
        if (pane != null && controlsPanel != null) {
            Component indicatorState = states.get(elementPanel);
            int stateHeight = indicatorState == null ? 0 : indicatorState.getHeight();
            Dimension elementPanelSize = elementPanel.getPreferredSize();
            Dimension controlsSize = controlsPanel.getPreferredSize();
            // Example: element 200×18, controls 60×20 and state 22 high give 206×22.
            Dimension selectedSize = new Dimension(
                    Math.max(elementPanelSize.width, controlsSize.width) + LEFT_MARGIN,
                    Math.max(Math.max(elementPanelSize.height, controlsSize.height), stateHeight));
            pane.setMinimumSize(selectedSize);
            pane.setSize(selectedSize);
        }
    }

    private void installMouseListener(Component component) {
        // just to ensure single listener addition
        component.removeMouseListener(stateUpdater);
        component.addMouseListener(stateUpdater);
    }
}
