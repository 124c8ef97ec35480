/*
 * Keeps a label showing a study's full text description, built by the subscription's
 * linked-indicator string builder. The text is rebuilt on every model event. setHover swaps
 * between the theme's hover and link colors.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.line;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.indicators.StudyModel;
import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class StudyNameElement implements ModelListener<IndicatorEvent> {

    /**
     * Created without text; this class sets text only inside update.
     */
    private final JLabel label = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildStudyNameElementNoLabelId());
    private final StudyModel studyModel;
    /**
     * The same settings object is read on each update, so changes to its hide-description flag
     * take effect on the next event.
     */
    private final ChartSettings chartSettings;

    public StudyNameElement(StudyModel studyModel, InfoboxSettings infoboxSettings, ChartSettings chartSettings) {
        label.setFont(infoboxSettings.getWidgetFont());
        label.setForeground(ThemeLoader.getCurrentTheme().getInfoboxLinkTextColor().toColor());
        label.setOpaque(false);

        this.studyModel = studyModel;
        this.chartSettings = chartSettings;
        // Any model event re-renders the text; the owner removes this listener with itself.
        studyModel.addModelListener(this);
    }

    public JComponent getComponent() {
        return label;
    }

    /**
     * The color is read from the current theme on each call, so hovering reflects the active
     * theme.
     */
    public void setHover(boolean isHover) {
        Theme currentTheme = ThemeLoader.getCurrentTheme();
        ChartColor chartColor = isHover ?
                currentTheme.getInfoboxHoverTextColor() : currentTheme.getInfoboxLinkTextColor();

        label.setForeground(chartColor.toColor());
    }

    @Override
    public void onModelChange(IndicatorEvent event) {
        update(studyModel, chartSettings);
    }

    /**
     * The parameters shadow the fields, so any TunableIndicatorModel and any settings can be
     * rendered. The builder includes the package, full name, input names, input values and
     * defaults, and hides the description when the chart settings say so.
     */
    public void update(TunableIndicatorModel studyModel, ChartSettings chartSettings) {
        ChartlessIndicatorSubscription subscription = studyModel.getIndicatorSubscription();
        label.setText(subscription.getLinkedIndicatorStringBuilder()
                .setWithPackage(true)
                .setFullIndicatorName(true)
                .setWithInputValues(true)
                .setWithInputNames(true)
                .setWithDefaultInputs(true)
                .setHideDescription(chartSettings.getHideIndicatorsDescription())
                .build());
    }
}
