/*
 * Shows one of three cards in a CardLayout: an idle label with an optional background icon, a
 * "waiting for data" message whose font follows the panel size, and the chart itself, which is
 * added later by createSubgraphsAndAxes. The chart card stacks the subgraph views in nested
 * vertical split panes above a time axis. The constructor builds the time axis and subscribes it
 * to chart data. It also ties crosshair repaints to the configured crosshair mode and re-checks
 * that mode whenever the configuration reports a CROSSHAIR_MODE change.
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

public class SubgraphsPanel extends JPanel {
    private static final StylesParser styles = StylesParser.instantiate();

    private final CardLayout layout = new CardLayout();
    /**
     * Holds a single child, the split-pane tree built by createSubgraphsComponent, which
     * setSubgraphs replaces on each call.
     */
    private final JPanel subgraphsPanel = DxJPanelFactory.createJPanel(
        new GridLayout(styles.SUBGRAPHS_PANEL_LAYOUT_ROWS, styles.SUBGRAPHS_PANEL_LAYOUT_COLS));
    private final SwingTimeAxis timeAxis;
    /**
     * The same list instance is cleared and refilled by setSubgraphs, and getSubgraphs hands it
     * out directly, so callers see later rebuilds.
     */
    private List<Subgraph> subgraphs = new ArrayList<>(5);

    /**
     * Repaints only for CROSSHAIR cursor events and ignores other cursor changes;
     * applyChosshairMode decides whether it is registered at all.
     */
    private final ModelListener<CursorData.CursorEvent> mouseEventListener =
        cursorEvent -> {
            if (cursorEvent == CursorData.CursorEvent.CROSSHAIR) {
                repaint();
            }
        };

    public SubgraphsPanel(ChartModel<?, ?> model) {
        // The NOTHING card is added first, so CardLayout shows it until showInCenter switches
        // cards.
        setLayout(layout);

        final CursorData<?> mouseData = model.getData().getCursorData();
        mouseData.addModelListener(mouseEventListener);

        JLabel nothing = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSubgraphsPanelNoLabelId());
        nothing.setHorizontalAlignment(SwingConstants.CENTER);
        // The icon is optional: if the look and feel defines none, the label stays text-free and
        // iconless.
        Icon background = UIManager.getIcon("DxChartPro..backgroundIcon");
        if (background != null) {
            nothing.setIcon(background);
        }
        add(nothing, ChartPanelState.NOTHING.name());

        final JPanel noData = DxJPanelFactory.createJPanel();
        final String message = L10N.getMessage(ChartControlsMessageBundle.WAITING_FOR_DATA);
        final JLabel label = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSubgraphsPanelLabelId(message), message);

        // On every resize the message font is rescaled so the text fits within about half the
        // panel's width and half its height.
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
        // The time axis listens to chart data directly so it can update its marks without going
        // through this panel.
        model.getData().addModelListener(timeAxis);
        applyChosshairMode(model);

        model.getConfiguration().addModelListener(c -> {
            // Configuration events are cast without a check, so the configuration is expected to
            // deliver only ConfigurationEvent instances.
            ConfigurationEvent e = (ConfigurationEvent) c;
            if (e.getType() == ConfigurationEvent.Type.CROSSHAIR_MODE) {
                applyChosshairMode(model);
            }
        });

        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.APP_BACKGROUND, noData, this);
    }

    /**
     * Scales the current font size by the smaller of two ratios, available height over twice the
     * line height and available width over twice the text width, using integer arithmetic before
     * converting to float. Example: size 12, line height 15, height 100 gives 1200/30 = 40; text
     * width 90, width 300 gives 3600/180 = 20; the result is 20. The floor of 1 keeps a tiny panel
     * from producing a zero or negative font size.
     */
    public static float calculateCorrectFontSize(Component component, String text, int width, int height) {
        Font font = component.getFont();
        FontMetrics fontMetrics = component.getFontMetrics(font);
        int fontSize = font.getSize();
        int stringWidth = fontMetrics.stringWidth(text);
        int fontHeight = fontMetrics.getHeight();
        float newFontSize = Math.min(
            fontSize * height / (2*fontHeight),
            fontSize * width / (2*stringWidth)
        );
        newFontSize = Math.max(1f, newFontSize);
        return newFontSize;
    }

    private void applyChosshairMode(ChartModel<?, ?> model) {
        final CursorData<?> mouseData = model.getData().getCursorData();
        // Removing first lets the same call serve both enabling and disabling, because the
        // listener is added back only for modes other than NO and NO_CROSS_NO_DATABOX.
        mouseData.removeModelListener(mouseEventListener);
        if (model.getConfiguration().getCrosshairMode() != CrosshairMode.NO &&
            model.getConfiguration().getCrosshairMode() != CrosshairMode.NO_CROSS_NO_DATABOX)
        {
            mouseData.addModelListener(mouseEventListener);
        }
    }

    protected void showInCenter(ChartPanelState centerState) {
        // Cards are keyed by the enum constant's name; CHART exists only after
        // createSubgraphsAndAxes has run.
        layout.show(this, centerState.name());
    }

    public void createSubgraphsAndAxes(Iterable<SwingSubgraphController<?>> subgraphs) {
        // Fills subgraphsPanel before it is wrapped together with the time axis into the CHART
        // card.
        setSubgraphs(subgraphs);
        final Container subgraphsAndAxis = DxJPanelFactory.createJPanel(new BorderLayout());
        subgraphsAndAxis.add(subgraphsPanel, BorderLayout.CENTER);
        subgraphsAndAxis.add(timeAxis, BorderLayout.SOUTH);
        add(subgraphsAndAxis, ChartPanelState.CHART.name());
    }

    /**
     * Builds the tree bottom-up: the last subgraph is the innermost bottom component, and each
     * earlier one becomes the top of a new split pane wrapping everything below. Each pane's
     * resize weight gives its top subgraph a share of extra space proportional to its height.
     * Example with heights 2, 1, 1: at i=1 the weight is 1-1/2=0.5 and the accumulated height
     * becomes 2; at i=0 the weight is 1-2/4=0.5. An empty list yields an empty panel.
     */
    private static Component createSubgraphsComponent(List<Subgraph> subgraphs) {
        if (subgraphs.isEmpty()) {
            return DxJPanelFactory.createJPanel();
        }
        Subgraph last = subgraphs.get(subgraphs.size() - 1);
        double accumulatedHeight = last.getSubgraphHeight();
        Component component = last;
        boolean useHeight = true;
        for (int i = subgraphs.size() - 2; i >= 0; i--) {
            Subgraph next = subgraphs.get(i);
            double nextHeight = next.getSubgraphHeight();
            double weight;
            // Once any height is not positive, useHeight stays false for the remaining panes.
            // Those panes fall back to 1/(panes from i down), giving equal shares; with three
            // subgraphs that is 1/2 at i=1 and 1/3 at i=0.
            if (useHeight && nextHeight > 0 && accumulatedHeight > 0) {
                weight = 1 - accumulatedHeight / (nextHeight + accumulatedHeight);
                accumulatedHeight += nextHeight;
            } else {
                useHeight = false;
                weight = 1.0 / (subgraphs.size() - i);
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
        HostSpecification specification = HostSpecificationReference.getSpecification();
        // The raw ChartModel casts below drop the wildcard generics so the model can be passed to
        // the axis constructors.
        TimeAxisMarksGenerator marksGenerator = new TimeAxisMarksGenerator(
            specification.getLocaleProvider(),
            specification.getSystemTimeProvider(),
            specification.createStringDimensions(this),
            (ChartModel) model,
            specification.getDateTimePatternProvider());
        TimeAxisConverter converter = new TimeAxisConverter((ChartModel) model);
        AxisModel<TimeMarkType, TimeAxisConverter, TimeAxisMarksGenerator> timeAxisModel =
            new AxisModel<>(marksGenerator);
        return new SwingTimeAxis(model, timeAxisModel, converter);
    }

    public void setSubgraphs(Iterable<SwingSubgraphController<?>> controllers) {
        // Clears the old view tree and list before rebuilding, so repeated calls replace the
        // subgraphs instead of appending to them.
        subgraphsPanel.removeAll();
        subgraphs.clear();

        for (SwingSubgraphController<?> controller : controllers) {
            subgraphs.add(controller.getView());
        }
        subgraphsPanel.add(createSubgraphsComponent(subgraphs));
        // Revalidation is needed because components were swapped inside an already displayed
        // container.
        subgraphsPanel.revalidate();
    }

    public SwingTimeAxis getTimeAxis() {
        return timeAxis;
    }

    public List<Subgraph> getSubgraphs() {
        return subgraphs;
    }
}
