/*
 * Translucent panel that holds the data box headers and elements; it is shown only in the
 * crosshair mode that includes a data box and never outside the subgraph. Its background is
 * rebuilt from the theme's app background and the configured opacity on every property change of
 * the view. addElements replaces all children, headers first then elements, and attaches a
 * listener that forwards mouse moves on each child to the view's parent.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.infobox;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxView;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import net.miginfocom.swing.MigLayout;

public class InfoDataBox implements DataBoxView {

    private static final StylesParser STYLES = StylesParser.instantiate();
    private static final List<CrosshairMode> SHOWN_FOR_MODES = List.of(CrosshairMode.WITH_DATABOX);

    private final JComponent view;
    /**
     * Each child mapped to the forwarding listener attached to it, so the listener can be detached
     * before the next set of children is added.
     */
    private final Map<JComponent, MouseAdapter> mouseListeners = new HashMap<>();

    public InfoDataBox() {
        view = DxJPanelFactory.createTranslucentJPanel(new MigLayout(STYLES.INFO_DATABOX_LAYOUT_CONSTRAINT));
        // Any property change recomputes the color; setting a color equal to the current one fires
        // no further change event, so this does not recurse.
        view.addPropertyChangeListener(evt -> {
            Color color = buildColor();
            view.setBackground(color);
        });
    }

    @Override
    public boolean visibleFor(CrosshairMode mode) {
        return SHOWN_FOR_MODES.contains(mode);
    }

    @Override
    public boolean isVisibleOutsideSubgraph() {
        return false;
    }

    @Override
    public void setViewVisible(boolean isVisible) {
        view.setVisible(isVisible);
    }

    @Override
    public Component getComponent() {
        return view;
    }

    @Override
    public void addElements(List<JComponent> elements, List<JComponent> headers) {
        removeMouseListeners();
        view.removeAll();
        // A single adapter is shared by all children and passes their mouse moves to the panel's
        // parent, so motion over the children still reaches it.
        MouseAdapter delegatingMouseListener = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                view.getParent().dispatchEvent(e);
            }
        };
        // Headers are added before elements so they come first in the layout.
        headers.forEach(item -> {
            view.add(item);
            item.addMouseMotionListener(delegatingMouseListener);
            mouseListeners.put(item, delegatingMouseListener);
        });
        elements.forEach(item -> {
            view.add(item);
            item.addMouseMotionListener(delegatingMouseListener);
            mouseListeners.put(item, delegatingMouseListener);
        });
    }

    private void removeMouseListeners() {
        for (Map.Entry<JComponent, MouseAdapter> entry : mouseListeners.entrySet()) {
            MouseAdapter listener = entry.getValue();
            entry.getKey().removeMouseListener(listener);
            entry.getKey().removeMouseMotionListener(listener);
        }
    }

    private static Color buildColor() {
        ChartColor chartColor = ThemeLoader.getCurrentTheme().getAppBackgroundColor();
        // The opacity is used as the alpha channel, which the Color constructor requires to be
        // between 0 and 255.
        return new Color(chartColor.getRed(), chartColor.getGreen(), chartColor.getBlue(), STYLES.INFOBOX_OPACITY);
    }
}
