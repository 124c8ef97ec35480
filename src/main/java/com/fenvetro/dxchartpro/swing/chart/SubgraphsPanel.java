/*
 * Holds a chart's subgraphs and their shared time axis in a card layout whose cards are keyed by
 * ChartPanelState name. The cards are an empty background label, a waiting-for-data message that
 * rescales with the panel, and, once createSubgraphsAndAxes runs, the subgraphs stacked in nested
 * vertical split panes above the time axis. Crosshair cursor events trigger repaints, but that
 * listener stays attached only while the crosshair mode is neither NO nor NO_CROSS_NO_DATABOX, and
 * the check runs again on each crosshair mode change. setSubgraphs rebuilds the split-pane stack
 * from the controller views and points the time axis at the first subgraph's chart controller.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.event.ConfigurationEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.model.CursorData;
import com.fenvetro.dxchartpro.subgraph.AxisModel;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisMarksGenerator;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeMarkType;
import com.fenvetro.dxchartpro.swing.HostSpecification;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.subgraph.Subgraph;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;
import com.fenvetro.dxchartpro.swing.subgraph.SwingTimeAxis;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Represents panel with subgraphs
 */
public class SubgraphsPanel extends JPanel {
    private static final StylesParser styles = StylesParser.instantiate();

    /**
     * Used by both setLayout and showInCenter; each card is keyed by a ChartPanelState name.
     */
    private final CardLayout layout = new CardLayout();
    /**
     * Holds exactly one child, the split-pane stack, which setSubgraphs replaces on every call.
     */
    private final JPanel subgraphsPanel =
        DxJPanelFactory.createJPanel(
            new GridLayout(styles.SUBGRAPHS_PANEL_LAYOUT_ROWS, styles.SUBGRAPHS_PANEL_LAYOUT_COLS));
    private final SwingTimeAxis timeAxis;
    /**
     * This live list is returned by getSubgraphs and refilled in place by setSubgraphs, so callers
     * holding it see later changes.
     */
    private List<Subgraph> subgraphs = new ArrayList<>(5);

    /**
     * Repaints only for CROSSHAIR events; other cursor events have no effect here.
     */
    private final ModelListener<CursorData.CursorEvent> mouseEventListener = event -> {
        if (event == CursorData.CursorEvent.CROSSHAIR) {
            repaint();
        }
    };

    /**
     * Creates subgraphs panel
     *
     * @param model chart model associated with the panel
     */
    public SubgraphsPanel(ChartModel<?, ?> model) {
        this.setLayout(layout);

        CursorData<?> mouseData = model.getData().getCursorData();
        // Registered right away; applyChosshairMode below then removes it and adds it back only if
        // the crosshair mode allows it.
        mouseData.addModelListener(mouseEventListener);

        JLabel nothing = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSubgraphsPanelNoLabelId());
        nothing.setHorizontalAlignment(SwingConstants.CENTER);
        Icon background = UIManager.getIcon("DxChartPro.." + "backgroundIcon");
        if (background != null) {
            nothing.setIcon(background);
        }
        // Added first, so CardLayout shows this card until showInCenter picks another.
        add(nothing, ChartPanelState.NOTHING.name());

        JPanel noData = DxJPanelFactory.createJPanel();
        String message = L10N.getMessage(ChartControlsMessageBundle.WAITING_FOR_DATA);
        JLabel label = DxJLabelFactory.createJLabel(
            JLabelUpdateIdUtil.buildSubgraphsPanelLabelId(message), message);
        // Recomputes the message font on every resize, starting from the label's current font, so
        // the text size keeps tracking the panel size.
        noData.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                Font font = label.getFont();
                String text = label.getText();
                int width = noData.getWidth();
                int height = noData.getHeight();
                float newFontSize = calculateCorrectFontSize(label, text, width, height);
                label.setFont(font.deriveFont(newFontSize));
            }
        });
        noData.add(label);
        add(noData, ChartPanelState.WAITING_FOR_DATA.name());

        timeAxis = createTimeAxis(model);
        // The time axis listens to chart data directly, apart from being placed in the CHART card
        // later.
        model.getData().addModelListener(timeAxis);

        applyChosshairMode(model);

        // The crosshair mode is reapplied only on CROSSHAIR_MODE events.
        model.getConfiguration().addModelListener(event -> {
            if (event.getType() == ConfigurationEvent.Type.CROSSHAIR_MODE) {
                applyChosshairMode(model);
            }
        });

        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.APP_BACKGROUND, noData, this);
    }

    /**
     * @param component the component for which the font size must be calculated
     * @param text text that will be drawn
     * @param width width in which the text must fit
     * @param height height in which the text must fit
     * @return correct font size for given parameters of the component and the text
     */
    public static float calculateCorrectFontSize(Component component, String text, int width, int height) {
        Font font = component.getFont();
        FontMetrics fontMetrics = component.getFontMetrics(font);

        int fontSize = font.getSize();
        int stringWidth = fontMetrics.stringWidth(text);
        int fontHeight = fontMetrics.getHeight();

        // Integer arithmetic that truncates: fontSize 12, fontHeight 15 and height 100 give
        // 1200/30 = 40, while stringWidth 60 and width 300 give 3600/120 = 30; the smaller value,
        // 30, wins, so the text fills about half of the height or half of the width.
        float newFontSize = Math.min(fontSize * height / (2 * fontHeight), fontSize * width / (2 * stringWidth));
        // The result never drops below 1, even for a tiny area.
        return Math.max(1, newFontSize);
    }

    private void applyChosshairMode(ChartModel<?, ?> model) {
        CursorData<?> mouseData = model.getData().getCursorData();
        // Removing first keeps the listener from being registered twice when the mode is applied
        // repeatedly.
        mouseData.removeModelListener(mouseEventListener);

        if (model.getConfiguration().getCrosshairMode() != CrosshairMode.NO &&
            model.getConfiguration().getCrosshairMode() != CrosshairMode.NO_CROSS_NO_DATABOX) {
            mouseData.addModelListener(mouseEventListener);
        }
    }

    protected void showInCenter(ChartPanelState centerState) {
        // CardLayout ignores a name that has no card, so asking for CHART shows nothing until
        // createSubgraphsAndAxes has added that card.
        layout.show(this, centerState.name());
    }

    public void createSubgraphsAndAxes(Iterable<SwingSubgraphController<?>> subgraphs) {
        setSubgraphs(subgraphs);

        Container subgraphsAndAxis = DxJPanelFactory.createJPanel(new BorderLayout());
        subgraphsAndAxis.add(subgraphsPanel, BorderLayout.CENTER);
        subgraphsAndAxis.add(timeAxis, BorderLayout.SOUTH);
        // Each call adds a new CHART card that wraps the shared subgraphsPanel, with the time axis
        // along the bottom.
        add(subgraphsAndAxis, ChartPanelState.CHART.name());
    }

    private static Component createSubgraphsComponent(List<Subgraph> subgraphs) {
        // An empty list yields a plain empty panel instead of a split pane.
        if (subgraphs.isEmpty()) {
            return DxJPanelFactory.createJPanel();
        }

        Subgraph last = subgraphs.get(subgraphs.size() - 1);
        // Each height is reduced by one before use; a result at or below zero switches off height
        // weighting for every pane still to be built.
        double accumulatedHeight = last.getSubgraphHeight() - 1;
        Component component = last;
        boolean useHeight = true;

        // nest split panes from the bottom up, weighting each by the stored subgraph heights
        for (int i = subgraphs.size() - 2; i >= 0; i--) {
            Subgraph next = subgraphs.get(i);
            double nextHeight = next.getSubgraphHeight() - 1;

            double weight;
            if (useHeight && nextHeight > 0 && accumulatedHeight > 0) {
                // The weight is the top component's share of extra space: with stored heights of
                // 301 above and 101 below, 1 - 100/(300+100) = 0.75, so the upper subgraph gets
                // three quarters.
                weight = 1 - accumulatedHeight / (nextHeight + accumulatedHeight);
                accumulatedHeight += nextHeight;
            } else {
                useHeight = false;
                // Equal-split fallback, kept for every higher pane once it starts: with three
                // subgraphs, i = 1 gives 1/2 and i = 0 gives 1/3, so each subgraph gets an equal
                // share.
                weight = 1d / (subgraphs.size() - i);
            }
            JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            pane.setResizeWeight(weight);
            pane.setTopComponent(next);
            pane.setBottomComponent(component);
            component = pane;
        }
        return component;
    }

    private SwingTimeAxis createTimeAxis(ChartModel<?, ?> model) {
        // The locale, clock, string measuring and date patterns all come from the host
        // specification, so the time axis marks use the host's settings.
        HostSpecification specification = HostSpecificationReference.getSpecification();
        TimeAxisMarksGenerator marksGenerator = new TimeAxisMarksGenerator(
            specification.getLocaleProvider(),
            specification.getSystemTimeProvider(),
            specification.createStringDimensions(this),
            model,
            specification.getDateTimePatternProvider());
        TimeAxisConverter converter = new TimeAxisConverter(model);
        AxisModel<TimeMarkType, TimeAxisConverter, TimeAxisMarksGenerator> timeAxisModel =
            new AxisModel<>(marksGenerator);
        return new SwingTimeAxis(model, timeAxisModel, converter);
    }

    /**
     * Sets subgraphs to the panel
     */
    public void setSubgraphs(Iterable<SwingSubgraphController<?>> controllers) {
        subgraphsPanel.removeAll();
        subgraphs.clear();
        for (SwingSubgraphController<?> controller : controllers) {
            subgraphs.add(controller.getView());
        }
        // The whole split-pane stack is rebuilt from the new list, then revalidated so the layout
        // picks up the replacement.
        subgraphsPanel.add(createSubgraphsComponent(subgraphs));
        subgraphsPanel.revalidate();
        // With no controllers, the time axis keeps whatever chart controller it already had;
        // otherwise it follows the first, topmost subgraph.
        if (!subgraphs.isEmpty()) {
            timeAxis.setChartController(subgraphs.get(0).getChartController());
        }
    }

    public SwingTimeAxis getTimeAxis() {
        return timeAxis;
    }

    public List<Subgraph> getSubgraphs() {
        return subgraphs;
    }
}
