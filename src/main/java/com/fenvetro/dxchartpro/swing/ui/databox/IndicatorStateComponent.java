/*
 * A label shows one icon for the execution state of a chartless indicator subscription and hides
 * itself when that state is null or empty. It reads the state from the chart data when constructed
 * and again on every model event. A single left click builds HTML listing error and warning
 * messages, wrapped to a maximum line width, and opens it in an undecorated popup at the click
 * point. Mouse moves, enters and exits on the label are forwarded to the enclosing DataBoxView's
 * component.
 */
package com.fenvetro.dxchartpro.swing.ui.databox;

import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.ExecutionStateCode;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartControlsContainer;
import com.fenvetro.dxchartpro.swing.ui.SmartPopup;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.swing.util.TooltipUtils;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;
import com.fenvetro.dxchartpro.util.IntegerUtils;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * State of chartless indicator associated with this component
 */
public class IndicatorStateComponent extends JLabel {
    /**
     * One-pixel margin around the popup text.
     */
    private static final Insets SMALL_INSETS = new Insets(1, 1, 1, 1);

    private final ChartlessIndicatorSubscription subscription;

    private final ChartData<Component> chartData;

    /**
     * Index 0 is used when any state code is an error, index 1 otherwise.
     */
    private final Icon[] stateIcons;

    public IndicatorStateComponent(ChartControlsContainer controls,
        ChartlessIndicatorSubscription subscription, ChartData<Component> chartData) {
        // Starts without an icon; update sets it from the current state.
        super((Icon)null, JLabel.CENTER);

        stateIcons = controls.getIndicatorStateImages();

        setName("IndicatorState");

        this.subscription = subscription;
        this.chartData = chartData;
        addMouseListener(new LabelMouseAdapter());
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                dispatchToDataBoxView(e);
            }
        });

        // Registers the label with the theme under its label id as application text.
        ThemeLookAndFeel.addComponentForLabel(ThemeLookAndFeelComponentType.APP_TEXT, JLabelUpdateIdUtil.buildStudyNameElementStateLabelId(), this);

        // Called once so visibility and icon match the current state before any model event
        // arrives; the listener below keeps them current.
        update();
        chartData.addModelListener(event -> update());
    }

    /**
     * Gets indicator state and updates its UI representation according to it.
     */
    public void update() {
        final Map<ExecutionStateCode, String> state = getIndicatorState();
        // Visible only when there is at least one state entry.
        final boolean visibility = state != null && !state.isEmpty();
        setVisible(visibility);
        setIcon(getStateImage(state));
        repaint();
        // The parent is revalidated so its layout takes or gives back space when visibility
        // changes; a label not yet added has no parent and skips this.
        Container parent = getParent();
        if (parent != null) {
            parent.revalidate();
        }
    }

    private void dispatchToDataBoxView(AWTEvent e) {
        // Nearest DataBoxView ancestor; outside one, the event is dropped.
        DataBoxView view = (DataBoxView) SwingUtilities.getAncestorOfClass(DataBoxView.class, this);
        if (view != null) {
            // Re-dispatched so the view's component also gets mouse events that land on this
            // label.
            view.getComponent().dispatchEvent(e);
        }
    }

    @Nullable
    private Map<ExecutionStateCode, String> getIndicatorState() {
        return chartData.getScriptState(subscription);
    }

    private Icon getStateImage(Map<ExecutionStateCode, String> state) {
        if (state == null || state.isEmpty()) {
            return null;
        }

        // Any single error key selects the error icon; for example one warning key plus one error
        // key gives stateIcons[0].
        boolean isError = state.keySet().stream().anyMatch(ExecutionStateCode::isError);
        return stateIcons[isError ? 0 : 1];
    }

    private class LabelMouseAdapter extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            // Only a single left click opens the popup; double clicks and other buttons do
            // nothing.
            if (e.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(e)) {
                String text = getIndicatorStateText(getIndicatorState());
                // Null or empty text means no state, so no popup is shown.
                if (StringUtils.isEmpty(text)) {
                    return;
                }

                Point pt = e.getPoint();
                // Converted to screen coordinates because the popup window is placed with
                // setLocation in screen space.
                SwingUtilities.convertPointToScreen(pt, e.getComponent());

                // The whole text is wrapped in a font tag using the current theme's application
                // text color.
                createToolTipWindow(String.format(
                    "<html><font color = %s>%s</font></html>",
                    colorToHtml(ThemeLoader.getCurrentTheme().getAppTextColor().toColor()),
                    text),
                    pt);
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            dispatchToDataBoxView(e);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            dispatchToDataBoxView(e);
        }

        @Nullable
        private String getIndicatorStateText(Map<ExecutionStateCode, String> state) {
            if (state == null || state.isEmpty()) {
                return null;
            }

            // The state is split in two passes: entries whose key is an error, then the rest as
            // warnings.
            List<String> errors = getStateMessages(state, true);
            List<String> warnings = getStateMessages(state, false);

            StringBuilder result = new StringBuilder();

            // Errors come first; a blank line separates the two blocks only when both are present.
            if (!errors.isEmpty()) {
                result.append("<font color=#ff00000>");
                result.append(L10N.getMessage(ChartControlsMessageBundle.ERRORS));
                result.append("</font><br>");
                result.append(String.join("<br>", errors));

                if (!warnings.isEmpty()) {
                    result.append("<br><br>");
                }
            }

            if (!warnings.isEmpty()) {
                result.append("<font color=#ffff000>");
                result.append(L10N.getMessage(ChartControlsMessageBundle.WARNINGS));
                result.append("</font><br>");
                result.append(String.join("<br>", warnings));
            }

            return result.toString();
        }

        @NotNull
        private List<String> getStateMessages(Map<ExecutionStateCode, String> state, boolean isError) {
            // Each message gets a "- " prefix and is wrapped to the maximum tooltip width, so one
            // entry can yield several lines; the order follows the map's iteration order.
            return state.entrySet().stream()
                .filter(entry -> entry.getKey().isError() == isError)
                .flatMap(entry -> TooltipUtils.wrapString(
                    "- " + entry.getValue(),
                    IntegerUtils.getMaxStateTooltipLineWidth()
                ).stream())
                .collect(Collectors.toList());
        }

        private String colorToHtml(Color color) {
            // Keeps the low 24 bits as six hex digits and drops alpha; an opaque pure red,
            // 0xFFFF0000, gives "#FF0000".
            return color == null ? null : String.format( "#%06X", (0xFFFFFF & color.getRGB()));
        }

        private void createToolTipWindow(String s, Point position) {
            JComponent content = new JPanel();
            // The panel gets a one-pixel border in the theme's application text color.
            content.setBorder(new LineBorder(ThemeLoader.getCurrentTheme().getAppTextColor().toColor(), 1));

            JEditorPane tp = new JTextPane();
            tp.setContentType("text/html");
            tp.setText(s);
            tp.setEditable(false);
            tp.setOpaque(false);
            tp.setMargin(SMALL_INSETS);
            content.add(tp);
            // The minimum size is pinned to the preferred size so the panel is not shrunk below
            // its content.
            content.setMinimumSize(content.getPreferredSize());

            // Owned by this label and titled with the localized indicator-state message.
            SmartPopup popup = new SmartPopup(
                IndicatorStateComponent.this,
                L10N.getMessage(ChartControlsMessageBundle.INDICATOR_STATE),
                null);
            popup.setUndecorated(true);
            popup.setPopupContent(content);
            // Sized to its preferred size, made visible, then moved to the click point.
            popup.setSize(popup.getPreferredSize());
            popup.setVisible(true);
            popup.setLocation(position);
        }
    }
}
