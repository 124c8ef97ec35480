/*
 * Shows a row of labels, one per plot of a study, each in that plot's configured color and the
 * infobox font. createLabels rebuilds the whole row from the study's subscription. It runs once in
 * the constructor and again on every RECALCULATE or REPAINT event, so plot selection and color
 * changes show up. removeListeners detaches the model listener registered here.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.line;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotSettings;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotAttribute;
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

public class PlotsElement extends JPanel implements ModelListener<IndicatorEvent> {

    private final StudyModel studyModel;
    private final InfoboxSettings infoboxSettings;
    private static final StylesParser styles = StylesParser.instantiate();

    public PlotsElement(StudyModel studyModel, InfoboxSettings infoboxSettings) {
        super(new MigLayout(styles.PLOTS_LAYOUT_ELEMENT_CONSTRAINT,
                            styles.PLOTS_LAYOUT_COL_CONSTRAINT));
        this.infoboxSettings = infoboxSettings;
        this.studyModel = studyModel;
        setOpaque(false);
        createLabels();
        studyModel.addModelListener(this);
    }

    private void createLabels() {
        // Rebuilding from scratch means repeated events never duplicate labels.
        removeAll();

        ChartlessIndicatorSubscription subscription = studyModel.getIndicatorSubscription();
        Set<IndicatorPlotDescription> plots = subscription.getPlots();
        // Order follows the indicator's declared plot list, filtered by the subscription's set.
        // For example, with declared plots A, B, C, subscribed A and C, and C marked CONSTANT,
        // only A gets a label. A plot that is subscribed but not declared is not shown.
        List<IndicatorPlotDescription> indicatorPlots = subscription.getIndicator().getPlots();

        indicatorPlots.stream()
                .filter(pd ->
                        plots.contains(pd) &&
                                !pd.getAttributes().contains(IndicatorPlotAttribute.CONSTANT))
                .map(this::createLabel)
                .forEach(this::add);

        // Children changed after layout, so revalidate and repaint are needed for the change to
        // show.
        revalidate();
        repaint();
    }

    private JLabel createLabel(IndicatorPlotDescription pd) {
        JLabel label = DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildPlotsElementLabelId(pd.getName()),
                pd.getName()
        );
        // Expects plot settings for every plot shown; a missing entry makes ps null and the color
        // lookup throws.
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
        if (event == IndicatorEvent.RECALCULATE || event == IndicatorEvent.REPAINT) {
            createLabels();
        }
    }
}
