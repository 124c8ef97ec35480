/*
 * Swaps between three center views held in a CardLayout: a placeholder with an optional background
 * icon, a waiting-for-data message, and the chart itself, which is the subgraphs stacked above a
 * shared time axis. setSubgraphs rebuilds that stack as nested vertical split panes weighted by
 * subgraph heights, and points the time axis at the first subgraph's chart controller. The panel
 * listens to the model: data changes go to the time axis, configuration changes re-check the
 * crosshair mode, and crosshair cursor events trigger a repaint. The chart card exists only after
 * createSubgraphsAndAxes, so that call has to come before the chart view can be shown.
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
    private final JPanel subgraphsPanel = DxJPanelFactory.createJPanel(
        new GridLayout(styles.SUBGRAPHS_PANEL_LAYOUT_ROWS, styles.SUBGRAPHS_PANEL_LAYOUT_COLS));
    private final JLabel wfdLabel;
    private final SwingTimeAxis timeAxis;
    /**
     * Views of the current subgraphs, top first. setSubgraphs clears and refills this same list,
     * so a reference from getSubgraphs stays valid but its contents change.
     */
    private List<Subgraph> subgraphs = new ArrayList<>(5);
    /**
     * Repaints only on crosshair events. Whether it is registered at all depends on the crosshair
     * mode, decided in applyChosshairMode.
     */
    private final ModelListener<CursorData.CursorEvent> mouseEventListener = event -> {
        if (event == CursorData.CursorEvent.CROSSHAIR) {
            repaint();
        }
    };

    public SubgraphsPanel(ChartModel<?, ?> model) {
        setLayout(layout);
        // Registered here, then re-checked at once by applyChosshairMode below, which removes it
        // and adds it back only when the crosshair mode allows.
        model.getData().getCursorData().addModelListener(mouseEventListener);

        JLabel nothing = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSubgraphsPanelNoLabelId());
        nothing.setHorizontalAlignment(SwingConstants.CENTER);
        // The background icon comes from UIManager; when that key has no icon, the placeholder
        // label stays without one.
        Icon background = UIManager.getIcon("DxChartPro..backgroundIcon");
        if (background != null) {
            nothing.setIcon(background);
        }
        add(nothing, ChartPanelState.NOTHING.name());

        JPanel noData = DxJPanelFactory.createJPanel();
        String message = L10N.getMessage(ChartControlsMessageBundle.WAITING_FOR_DATA);
        wfdLabel = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildSubgraphsPanelLabelId(message), message);

        // Refits the message font on every resize of the panel. A text change alone does not refit
        // it; the next resize does.
        noData.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                Font font = wfdLabel.getFont();
                String text = wfdLabel.getText();
                int width = noData.getWidth();
                int height = noData.getHeight();
                float newFontSize = calculateCorrectFontSize(wfdLabel, text, width, height);
                wfdLabel.setFont(font.deriveFont(newFontSize));
            }
        });
        noData.add(wfdLabel);
        add(noData, ChartPanelState.WAITING_FOR_DATA.name());

        // The time axis listens to chart data from the start, before any subgraph exists. It gets
        // its chart controller later, from setSubgraphs.
        timeAxis = createTimeAxis(model);
        model.getData().addModelListener(timeAxis);
        applyChosshairMode(model);
        // Only CROSSHAIR_MODE events matter here. The cast assumes every event from the
        // configuration is a ConfigurationEvent.
        model.getConfiguration().addModelListener(event -> {
            ConfigurationEvent configurationEvent = (ConfigurationEvent) event;
            if (configurationEvent.getType() == ConfigurationEvent.Type.CROSSHAIR_MODE) {
                applyChosshairMode(model);
            }
        });
        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.APP_BACKGROUND, noData, this);
    }

    /**
     * Scales the current font size so the text takes at most half the height and half the width,
     * using the smaller of the two results. Example: size 12, font height 15, string width 120,
     * area 200 wide and 100 high. Height gives 12*100/30 = 40, width gives 12*200/240 = 10, so 10
     * is used. Integer division truncates each result before it becomes a float, and anything
     * below 1 is raised to 1.
     */
    public static float calculateCorrectFontSize(Component component, String text, int width, int height) {
        Font font = component.getFont();
        FontMetrics fontMetrics = component.getFontMetrics(font);
        int fontSize = font.getSize();
        int stringWidth = fontMetrics.stringWidth(text);
        int fontHeight = fontMetrics.getHeight();

        // Counts the font size based on the height and width of the label
        float newFontSize = Math.min(fontSize * height / (2 * fontHeight), fontSize * width / (2 * stringWidth));

        // Minimal font size is 1px
        newFontSize = Math.max(1, newFontSize);
        return newFontSize;
    }

    /**
     * Removing the listener first means it is never registered twice, however often the mode
     * changes. It is re-added unless the mode is NO or NO_CROSS_NO_DATABOX; in those two modes
     * cursor moves cause no repaint.
     */
    private void applyChosshairMode(ChartModel<?, ?> model) {
        CursorData<?> mouseData = model.getData().getCursorData();
        mouseData.removeModelListener(mouseEventListener);
        if (model.getConfiguration().getCrosshairMode() != CrosshairMode.NO &&
            model.getConfiguration().getCrosshairMode() != CrosshairMode.NO_CROSS_NO_DATABOX) {
            mouseData.addModelListener(mouseEventListener);
        }
    }

    protected void showInCenter(ChartPanelState centerState) {
        layout.show(this, centerState.name());
    }

    /**
     * Adds the chart card under the CHART name. Before this runs, showInCenter with CHART finds no
     * card, and CardLayout then does nothing.
     */
    public void createSubgraphsAndAxes(Iterable<SwingSubgraphController<?>> subgraphs) {
        setSubgraphs(subgraphs);

        Container subgraphsAndAxis = DxJPanelFactory.createJPanel(new BorderLayout());
        subgraphsAndAxis.add(subgraphsPanel, BorderLayout.CENTER);
        subgraphsAndAxis.add(timeAxis, BorderLayout.SOUTH);
        add(subgraphsAndAxis, ChartPanelState.CHART.name());
   }

    /**
     * Builds the stack from the bottom up, each step placing the next subgraph above everything
     * built so far in a vertical split pane. The resize weight gives the top side its share of
     * extra space, from heights reduced by 1. Example with 300, 100, 100: the lower pair gets 1 -
     * 100/200 = 0.5, then the top gets 1 - 200/500 = 0.6, matching its 300 of 500.
     */
    private static Component createSubgraphsComponent(List<Subgraph> subgraphs) {
        if (subgraphs.isEmpty()) {
            return DxJPanelFactory.createJPanel(); // empty spot
        }

        Subgraph last = subgraphs.get(subgraphs.size() - 1);
        double accumulatedHeight = last.getSubgraphHeight() - 1;
        Component component = last;

        boolean useHeight = true;
        for (int i = subgraphs.size() - 2; i >= 0; i--) {
            Subgraph next = subgraphs.get(i);
            double nextHeight = next.getSubgraphHeight() - 1;

            double weight;
            if (useHeight && nextHeight > 0.0 && accumulatedHeight > 0.0) {
                weight = 1.0 - accumulatedHeight / (nextHeight + accumulatedHeight);

                accumulatedHeight += nextHeight;
            } else {
                // heights unknown: split evenly
                useHeight = false;
                // Once a height is not positive, this and all later steps split evenly. With three
                // subgraphs, i=1 gives 1/2 and i=0 gives 1/3, so the top takes a third.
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
        TimeAxisMarksGenerator marksGenerator = new TimeAxisMarksGenerator(specification.getLocaleProvider(), specification.getSystemTimeProvider(),
            specification.createStringDimensions(this), model, specification.getDateTimePatternProvider());
        TimeAxisConverter converter = new TimeAxisConverter(model);
        AxisModel<TimeMarkType, TimeAxisConverter, TimeAxisMarksGenerator> timeAxisModel =
            new AxisModel<>(marksGenerator);
        return new SwingTimeAxis(model, timeAxisModel, converter);
    }

    public void setSubgraphs(Iterable<SwingSubgraphController<?>> controllers) {
        // The old stack is removed before rebuilding. The new stack becomes the grid panel's
        // single child, or an empty panel when there are no controllers.
        subgraphsPanel.removeAll();
        subgraphs.clear();
        for (SwingSubgraphController<?> controller : controllers) {
            subgraphs.add(controller.getView());
        }
        subgraphsPanel.add(createSubgraphsComponent(subgraphs));
        subgraphsPanel.revalidate();
        // With no subgraphs the time axis keeps whatever controller it already had.
        if (!subgraphs.isEmpty()) {
            timeAxis.setChartController(subgraphs.get(0).getChartController());
        }
    }

    public void setNoDataText() {
        wfdLabel.setText(L10N.getMessage(ChartControlsMessageBundle.NO_DATA_RECEIVED));
    }

    public void setWaitingDataText() {
        wfdLabel.setText(L10N.getMessage(ChartControlsMessageBundle.WAITING_FOR_DATA));
    }

    public SwingTimeAxis getTimeAxis() {
        return timeAxis;
    }

    public List<Subgraph> getSubgraphs() {
        return subgraphs;
    }

}
