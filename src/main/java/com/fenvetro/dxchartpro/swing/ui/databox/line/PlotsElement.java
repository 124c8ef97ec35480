/*
 * Builds a transparent panel holding one label for each plot of a study that its indicator
 * subscription includes. Each label is tinted with that plot's configured color and uses the
 * info-box widget font. The panel registers itself as a study-model listener when it is built. On
 * recalculation or repaint events it discards every label and creates them again. removeListeners
 * detaches it from the model.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.line;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;

import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * PlotsElement class is intended for displaying plots names of
 * {@link StudyModel} in the Info-Box.
 * Plots printed in a same color with theirs lines.
 */
public class PlotsElement extends JPanel implements ModelListener<IndicatorEvent> {

    private final StudyModel studyModel;
    private final InfoboxSettings infoboxSettings;
    private static final StylesParser styles = StylesParser.instantiate();

    public PlotsElement(StudyModel studyModel, InfoboxSettings infoboxSettings) {
        super(new MigLayout(styles.PLOTS_LAYOUT_ELEMENT_CONSTRAINT, styles.PLOTS_LAYOUT_COL_CONSTRAINT));
        this.infoboxSettings = infoboxSettings;
        this.studyModel = studyModel;
        setOpaque(false);
        // Labels are built before the listener is registered, so the panel has content before the
        // first model event arrives.
        createLabels();
        studyModel.addModelListener(this);
    }

    private void createLabels() {
        // Clearing first stops repeated rebuilds from piling up duplicate labels.
        removeAll();
        ChartlessIndicatorSubscription subscription = studyModel.getIndicatorSubscription();
        Set<IndicatorPlotDescription> plots = subscription.getPlots();

        //plots order is same as in model
        List<IndicatorPlotDescription> indicatorPlots = subscription.getIndicator().getPlots();
        // The subscription set decides which plots appear, and the indicator's list decides their
        // order. For example, indicator plots [A, B, C] with subscription {C, A} yield labels A
        // then C.
        indicatorPlots.stream()
            .filter(plots::contains)
            .map(this::createLabel)
            .forEach(this::add);

        // Children were replaced after layout, so revalidate and repaint are needed for the new
        // labels to show.
        revalidate();
        repaint();
    }

    private JLabel createLabel(IndicatorPlotDescription pd) {
        JLabel label = DxJLabelFactory.createJLabel(
            JLabelUpdateIdUtil.buildPlotsElementLabelId(pd.getName()),
            pd.getName()
        );
        // Assumes every subscribed plot has an entry in the plot settings map; a missing entry
        // yields null and the color lookup throws.
        PlotSettings ps = studyModel.getPlotsSettings().get(pd);
        label.setForeground(ps.getColor().toColor());
        label.setFont(infoboxSettings.getWidgetFont());
        return label;
    }

    public void removeListeners() {
        studyModel.removeModelListener(this);
    }

    @Override
    public void onModelChange(IndicatorEvent event) {
        // Only these three events trigger a rebuild, and every other event leaves the labels as
        // they are.
        if (event == IndicatorEvent.RECALCULATE ||
            event == IndicatorEvent.FORCED_RECALCULATE ||
            event == IndicatorEvent.REPAINT) {
            createLabels();
        }
    }
}
