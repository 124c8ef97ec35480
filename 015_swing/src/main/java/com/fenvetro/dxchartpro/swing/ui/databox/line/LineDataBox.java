/*
 * Lays out data box elements in a transparent MigLayout panel that stays visible outside subgraphs
 * and for the three crosshair modes in SHOWN_FOR_MODES. addElements replaces every child and sizes
 * the panel to its preferred size at a fixed styled origin. It also attaches a resize listener to
 * each element, which later re-sizes the panel to fit its widest element. The headers argument is
 * not used.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.line;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxView;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

public class LineDataBox extends JPanel implements DataBoxView {

    private static final StylesParser styles = StylesParser.instantiate();
    private static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder( styles.LINE_DATABOX_EMPTY_BORDER_TOP,
                                                                                styles.LINE_DATABOX_EMPTY_BORDER_LEFT,
                                                                                styles.LINE_DATABOX_EMPTY_BORDER_BOTTOM,
                                                                                styles.LINE_DATABOX_EMPTY_BORDER_RIGHT);

    /**
     * visibleFor checks membership in this list. Arrays.asList gives a fixed-size list, so adding
     * or removing modes at runtime throws.
     */
    public static final List<CrosshairMode> SHOWN_FOR_MODES =
            Arrays.asList(CrosshairMode.WITH_DATABOX, CrosshairMode.WITHOUT_DATABOX, CrosshairMode.NO_CROSS_NO_DATABOX);

    public LineDataBox() {
        super(new MigLayout(styles.LINE_DATABOX_LAYOUT_ELEMENT_CONSTRAINT,
                            styles.LINE_DATABOX_LAYOUT_COL_CONSTRAINT,
                            styles.LINE_DATABOX_LAYOUT_ROW_CONSTRAINT));
        setOpaque(false);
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
        // Clearing first means each call shows exactly the given elements, in list order.
        removeAll();
        elements.forEach(this::addElementToPanel);
        revalidate();

        // Taken after revalidate, so the preferred size already reflects the new children.
        Dimension size = getPreferredSize();
        setBounds(size);

        elements.forEach(e -> e.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                super.componentResized(e);
                // Height comes from the panel's preferred size. Width becomes the widest element's
                // preferred width plus a styled offset; for example, a widest width of 120 gives
                // 120 plus that offset. With an empty list or a widest width of 0, the panel's own
                // preferred width is kept.
                Dimension size = LineDataBox.this.getPreferredSize();
                JComponent widestComponent = elements.stream()
                        .max(Comparator.comparingDouble(o -> o.getPreferredSize().getWidth())).orElse(null);
                if (widestComponent != null && widestComponent.getPreferredSize().width > 0) {
                    size.width = widestComponent.getPreferredSize().width + styles.LINE_DATABOX_ELEMENT_SIZE_WIDTH_OFFSET;
                }
                LineDataBox.this.setBounds(size);
            }
        }));

    }

    private void addElementToPanel(JComponent view) {
        view.setBorder(EMPTY_BORDER);
        add(view);
    }

    /**
     * Overloads setBounds with a Dimension: the position always stays at the styled x and y, and
     * only the size changes.
     */
    private void setBounds(Dimension size) {
        setBounds(styles.LINE_DATABOX_BOUND_X, styles.LINE_DATABOX_BOUND_Y, size.width, size.height);
    }
}
